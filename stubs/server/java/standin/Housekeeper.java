/* Stand-in for the estate's service server: the housekeeper tab's endpoints (part 1). */
package standin;

final class Housekeeper {
    static void register(StandIn s) { }
}
