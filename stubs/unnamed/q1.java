// Stand-in for the mobile ads SDK's ad error (shrunk name q1); c() is its message.
package unnamed;

public class q1 {

    private final String message;

    public q1(String message) {
        this.message = message;
    }

    public String c() {
        return message;
    }
}
