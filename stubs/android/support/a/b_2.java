// Stand-in for the support library's application base class that the app extends under this
// shrunk name: a plain android.app.Application.
package android.support.a;

public class b_2 extends android.app.Application {
}
