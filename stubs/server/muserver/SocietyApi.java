/*
 * Stand-in of the union's server, for runs and tests only: the society info, near-me and farmer endpoints,
 * answered from mu-data.json and the request.
 */
package muserver;

final class SocietyApi {

    private SocietyApi() {
    }

    static void register(MuServer s) {
    }
}
