// Stand-in for the mobile ads SDK's load error (shrunk name oe0); c() is its message.
package unnamed;

public class oe0 extends q1 {

    public oe0(String message) {
        super(message);
    }
}
