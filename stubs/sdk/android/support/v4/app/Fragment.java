// Stand-in for the support library's android.support.v4.app.Fragment: hands on to the framework's android.app.Fragment.
package android.support.v4.app;

/**
 * The app's fragments are hosted through the activity's getFragmentManager(); getActivity(),
 * getContext(), getString and the lifecycle all come from the framework class.
 */
public class Fragment extends android.app.Fragment {
}
