/*
 * Stand-in of the union's server, for runs and tests only: the main screen's and dashboard's endpoints (dashboard, charts, farmer summary, offline societies, push token),
 * answered from mu-data.json and the request.
 */
package muserver;

final class MainApi {

    private MainApi() {
    }

    static void register(MuServer s) {
    }
}
