// Stand-in for the mobile ads SDK's full-screen callback (shrunk name s30): b() dismissed,
// c(q1) failed to show, e() showing. Each does nothing unless overridden.
package unnamed;

public abstract class s30 {

    public void b() {}

    public void c(q1 adError) {}

    public void e() {}
}
