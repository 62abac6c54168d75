// Stand-in for AndroidX's data-binding runtime: inflates a layout and makes its binding. The
// binding class is found as the generated ones are named: layout "accountsdk_login_sms_activity"
// gives <package>.databinding.AccountsdkLoginSmsActivityBinding, with a static bind(View).
package androidx.databinding;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.reflect.Method;
import java.util.LinkedHashSet;
import java.util.Set;

public class DataBindingUtil {
    private static final Set<String> PACKAGES = new LinkedHashSet<>();

    static {
        PACKAGES.add("com.renvozo.library.account");
        PACKAGES.add("com.renvozo.vchatbeauty");
        PACKAGES.add("com.renvozo.library.mtsubxml");
        PACKAGES.add("com.renvozo.webview");
    }

    /** Adds a package whose "databinding" subpackage holds binding classes. */
    public static void addBindingPackage(String packageName) {
        PACKAGES.add(packageName);
    }

    @SuppressWarnings("unchecked")
    public static <T extends ViewDataBinding> T setContentView(@NonNull Activity activity, int layoutId) {
        // Inflating with no parent drops the root's layout_ attributes, unlike the library's
        // setContentView, which has the activity inflate the layout into its content frame.
        View view = LayoutInflater.from(activity).inflate(layoutId, null, false);
        activity.setContentView(view);
        return (T) bind(view, layoutId);
    }

    public static <T extends ViewDataBinding> T inflate(@NonNull LayoutInflater inflater, int layoutId,
                                                        @Nullable ViewGroup parent, boolean attachToParent) {
        View view = inflater.inflate(layoutId, parent, attachToParent);
        View root = attachToParent && parent != null ? parent.getChildAt(parent.getChildCount() - 1) : view;
        return bind(root, layoutId);
    }

    @SuppressWarnings("unchecked")
    public static <T extends ViewDataBinding> T bind(@NonNull View root, int layoutId) {
        String name = root.getResources().getResourceEntryName(layoutId);
        String className = toClassName(name);
        // The library resolves bindings through its generated mapper; here a layout binds only if
        // its class sits in one of these packages.
        for (String pkg : PACKAGES) {
            try {
                Class<?> cls = Class.forName(pkg + ".databinding." + className);
                Method bind = cls.getMethod("bind", View.class);
                return (T) bind.invoke(null, root);
            } catch (ClassNotFoundException e) {
                // next package
            } catch (Exception e) {
                throw new IllegalStateException("Can't bind " + name, e);
            }
        }
        throw new IllegalStateException("No binding class for layout " + name);
    }

    static String toClassName(String layoutName) {
        StringBuilder sb = new StringBuilder();
        for (String part : layoutName.split("_")) {
            if (!part.isEmpty()) {
                sb.append(Character.toUpperCase(part.charAt(0))).append(part.substring(1));
            }
        }
        return sb.append("Binding").toString();
    }
}
