// Stand-in for the mobile ads SDK's ad request (shrunk name c2); the ad service is not rebuilt.
package unnamed;

public class c2 {

    public static class a {
        public c2 c() {
            return new c2();
        }
    }
}
