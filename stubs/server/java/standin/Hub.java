/* Stand-in for the estate's service server: the start and hub screens' endpoints. */
package standin;

final class Hub {
    static void register(StandIn s) { }
}
