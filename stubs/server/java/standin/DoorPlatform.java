/* Stand-in for the door platform (http://api.example/, https://community.example/community/api/...): the door tab's endpoints. */
package standin;

final class DoorPlatform {
    static void register(StandIn s) { }
}
