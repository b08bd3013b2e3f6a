/* Stand-in for the estate's service server: the home page features' endpoints (part 1). */
package standin;

final class HomePage {
    static void register(StandIn s) { }
}
