/*
 * Stand-in of the union's server, for runs and tests only: the ticket, notification and CRM service-call endpoints,
 * answered from mu-data.json and the request.
 */
package muserver;

final class TicketsApi {

    private TicketsApi() {
    }

    static void register(MuServer s) {
    }
}
