/* Stand-in for the estate's service server: the "mine" tab's endpoints. */
package standin;

final class Mine {
    static void register(StandIn s) { }
}
