/*
 * Stand-in of the union's server, for runs and tests only: the milk collection and society report endpoints,
 * answered from mu-data.json and the request.
 */
package muserver;

final class ReportsApi {

    private ReportsApi() {
    }

    static void register(MuServer s) {
    }
}
