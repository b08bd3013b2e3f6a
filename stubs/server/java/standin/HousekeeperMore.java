/* Stand-in for the estate's service server: the housekeeper tab's endpoints (part 2). */
package standin;

final class HousekeeperMore {
    static void register(StandIn s) { }
}
