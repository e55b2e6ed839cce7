package common.utils;

import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;

/**
 * Toast for API 25, where showing a toast after its window token has gone (the app was busy when
 * the toast's turn came) throws WindowManager.BadTokenException and crashes the app. The toast's
 * view gets a context whose window manager drops that exception, so the toast is just not shown.
 */
public final class ToastCompat {

    private ToastCompat() {
    }

    public static Toast makeText(Context context, CharSequence text, int duration) {
        final Toast toast = Toast.makeText(context, text, duration);
        final View view = toast.getView();
        // getView can return null, for example for text toasts on newer APIs; the toast is then
        // returned unchanged.
        if (view != null) {
            try {
                // Reflection on a private View field; if the platform refuses it, the error is
                // only logged and a plain toast is returned.
                final Field f = View.class.getDeclaredField("mContext");
                f.setAccessible(true);
                f.set(view, new SafeContext(view.getContext()));
            } catch (Exception e) {
                Log.e("ToastCompat", e);
            }
        }
        return toast;
    }

    /**
     * The toast asks its view's application context for the window manager, so both this context
     * and its application context hand out the guarded one.
     */
    private static final class SafeContext extends ContextWrapper {
        SafeContext(Context base) {
            super(base);
        }

        @Override
        public Context getApplicationContext() {
            final Context app = getBaseContext().getApplicationContext();
            // Lookups through the application context get the guarded window manager too; with no
            // application context, this wrapper answers itself.
            return app == null ? this : new SafeContext(app);
        }

        @Override
        public Object getSystemService(String name) {
            final Object service = super.getSystemService(name);
            if (!Context.WINDOW_SERVICE.equals(name) || service == null) {
                return service;
            }
            return Proxy.newProxyInstance(WindowManager.class.getClassLoader(),
                    new Class<?>[]{WindowManager.class}, (proxy, method, args) -> {
                        try {
                            return method.invoke(service, args);
                        } catch (InvocationTargetException e) {
                            // Only a BadTokenException from addView is swallowed; any other
                            // failure rethrows its real cause, not the reflection wrapper.
                            if (e.getCause() instanceof WindowManager.BadTokenException
                                    && method.getName().equals("addView")) {
                                Log.e("ToastCompat", (Exception) e.getCause());
                                // addView returns void, so null is an acceptable result.
                                return null;
                            }
                            throw e.getCause();
                        }
                    });
        }
    }
}
