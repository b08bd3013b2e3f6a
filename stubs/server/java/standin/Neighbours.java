/* Stand-in for the estate's service server: the home page features' endpoints (part 2). */
package standin;

final class Neighbours {
    static void register(StandIn s) { }
}
