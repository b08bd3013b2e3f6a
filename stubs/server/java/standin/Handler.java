/* A route handler of the stand-in for the estate's service server / door platform. */
package standin;

@FunctionalInterface
public interface Handler {
    Reply handle(Request r) throws Exception;
}
