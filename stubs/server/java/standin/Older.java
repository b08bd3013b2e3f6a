/* Stand-in for the estate's service server: the endpoints of the screens from older versions. */
package standin;

final class Older {
    static void register(StandIn s) { }
}
