// Stand-in for the ad SDK (no network): c.e.b.a.a.u.k, a native ad; the only one there is, is a plain placeholder.
package c.e.b.a.a.u;

public class k {
    private final String headline;
    private final String body;
    private final String callToAction;
    public boolean destroyed;

    public k(String headline, String body, String callToAction) {
        this.headline = headline;
        this.body = body;
        this.callToAction = callToAction;
    }

    public String getHeadline() {
        return headline;
    }

    public String getBody() {
        return body;
    }

    public String getCallToAction() {
        return callToAction;
    }

    /** destroy */
    public void a() {
        destroyed = true;
    }

    /** Told when a native ad has loaded. */
    public interface a_2 {
        void m(k ad);
    }
}
