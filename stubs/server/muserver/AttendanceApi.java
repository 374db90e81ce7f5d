/*
 * Stand-in of the union's server, for runs and tests only: the attendance and unregistered-farmer endpoints,
 * answered from mu-data.json and the request.
 */
package muserver;

final class AttendanceApi {

    private AttendanceApi() {
    }

    static void register(MuServer s) {
    }
}
