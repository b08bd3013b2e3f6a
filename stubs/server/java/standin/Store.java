/* Stand-in for the estate's service server: the store's endpoints. */
package standin;

final class Store {
    static void register(StandIn s) { }
}
