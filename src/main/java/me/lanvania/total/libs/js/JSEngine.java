package me.lanvania.total.libs.js;

import android.content.Context;
import android.util.Log;

import org.mozilla.javascript.Callable;
import org.mozilla.javascript.ContextFactory;
import org.mozilla.javascript.ErrorReporter;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.NativeJavaObject;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.commonjs.module.Require;

/**
 * There are several styles of evaluating JS code.
 * 1) setting global objects which can be detected by the global object name.
 * 2) getting back a string value with a global function call.
 * 3) getting back a value by evaluating an expression
 * 4) using function
 */
public class JSEngine {
    private static final String TAG = "JSEngine";
    private static JSEngineContextFactory contextFactory;
    Require require;
    private final android.content.Context androidContext;
    org.mozilla.javascript.Context context;
    Scriptable scope;

    public JSEngine(android.content.Context context) {

        if (contextFactory == null) {
            contextFactory = new JSEngineContextFactory();
            ContextFactory.initGlobal(contextFactory);
            log("Creating ContextFactory");
        }
        androidContext = context;
        this.context = org.mozilla.javascript.Context.enter();

        // Interpreted mode, no bytecode generation.
        this.context.setOptimizationLevel(-1);
        this.scope = this.context.initStandardObjects();
    }

    /**
     * Transforms a string that uses the multiline syntax.
     * <code>
     * """
     * Line one
     * Line two
     * """
     * </code>
     * <p/>
     * The above is internally converted to the following JavaScript code who evaluates to the
     * same string
     * <p/>
     * <code>
     * "Line one\n" +
     * "Line two"
     * </code>
     *
     * @param input the multiline string
     * @return the equivalent JavaScript code representing the same string
     */
    public static String convertMultiLineStringToJavaScript(String input) {
        StringBuilder builder = new StringBuilder(input.length() + 1000);
        builder.append('"');
        for (int i = 0; i < input.length(); ++i) {
            char c = input.charAt(i);
            if (c == '"')
                builder.append("\\\"");
            else if (c == '\\')
                builder.append("\\\\");
            else if (c == '\r')
                builder.append("\\r");
            else if (c == '\n')
                builder.append("\\n\" + \n\"");
            else
                builder.append(c);
        }
        builder.append('"');
        return builder.toString();
    }

    /**
     * Preprocess the script and converts the multiline string syntax into valid JavaScript.
     *
     * @param js The JavaScript to be preprocessed
     * @return preprocessed JavaScript
     */
    public static String preprocess(String js) throws Exception {
        js = preprocessMultiLineStrings(js);
        return js;
    }

    /**
     * Scans the code for multiline strings and converts them to equivalent JavaScript
     * <p/>
     * <code>
     * auxClassPrefix = """
     * <?xml version="1.0" encoding="UTF-8"?>
     * <objectset name="manager">
     * """;
     * </code>
     * <p/>
     * Note: This is a very simple transformer that is not aware of any JavaScript language or
     * string constructs so it will fail on certain programs.
     *
     * @param input the script potentially containing multiline strings
     * @return The Script where all the multiline strings has been converted to an equivalent JavaScript
     *         expression.
     * @throws Exception when the script is invalid
     */
    public static String preprocessMultiLineStrings(String input) throws Exception {
        String start = "\"\"\"";
        String end = "\"\"\"";
        StringBuilder builder = new StringBuilder(input.length() + 1000);
        int pos = 0, i0, i1;
        while (true) {
            i0 = input.indexOf(start, pos);
            if (-1 == i0) break;
            i1 = input.indexOf(end, i0 + start.length());
            if (-1 == i1) throw new Exception("Multiline string not terminated");
            builder.append(input.substring(pos, i0));
            builder.append(convertMultiLineStringToJavaScript(input.substring(i0 + start.length(), i1)));
            pos = i1 + end.length();
        }
        builder.append(input.substring(pos, input.length()));
        return builder.toString();
    }

    /**
     * @param args Arguments.
     */
    public Object callJsFunction(String methodName, Object... args) {
        Object fObj = this.scope.get(methodName, scope);
        if (fObj instanceof Function) {
            log("Calling JsFun " + methodName);
            Function f = (Function) fObj;
            org.mozilla.javascript.Context cx = enter();
            try {
                return f.call(cx, scope, scope, args);
            } finally {
                org.mozilla.javascript.Context.exit();
            }
        } else {
            return null;
        }
    }

    /**
     * Evaluates the JavaScript in 'js' and returns value of the last line. For example,
     * <code>
     * (3 + 4) * 2
     * </code>
     * would return 14.
     *
     * @param js
     * @return value of the last line of JS
     * @throws Exception Exception thrown when the code preprocessing fails.
     */
    public Object eval(String js) throws Exception {
        return eval(js, "");
    }

    public Object eval(String js, String jsName) throws Exception {
        js = preprocess(js);
        org.mozilla.javascript.Context cx = enter();
        try {
            return cx.evaluateString(scope, js, jsName, 1, null);
        } finally {
            org.mozilla.javascript.Context.exit();
        }
    }

    /**
     * Enters a Rhino context on the calling thread (a context serves one thread; scripts run on the
     * thread that calls them); each enter is paired with an exit.
     */
    private org.mozilla.javascript.Context enter() {
        org.mozilla.javascript.Context cx = org.mozilla.javascript.Context.enter();
        cx.setOptimizationLevel(-1);
        return cx;
    }

    public Object evalApplicationFile(String filename) throws Exception {
        String js = IO.create().readStringFromApplicationFile(androidContext, filename);
        return eval(js, filename);
    }

    public Object evalAssetFile(String filename) throws Exception {
        String js = IO.create().readStringFromAssetFile(androidContext, filename);
        return eval(js, filename);
    }

    public Object evalFileOrUrl(String url) throws Exception {
        String js = IO.create().readStringFromFileOrUrl(url);
        return eval(js, url);
    }

    /**
     * Exits the Rhino context. This should be called outside of the main loops i.e.
     * in 'onDestroy' for an Activity.
     */
    public void exit() {
        org.mozilla.javascript.Context.exit();
    }

    public Object func(String name, Object... args) {
        try {
            return callJsFunction(name, args);
        } catch (Throwable t) {
            t.printStackTrace();
            return t;
        }
    }

    public boolean getBoolean(String fun, Object... args) {
        Object res = getObject(fun, args);
        return res instanceof Boolean && (Boolean) res;
    }

    public Object getObject(String fun, Object... args) {
        Object res = func(fun, args);
        return (res instanceof NativeJavaObject) ? ((NativeJavaObject) res).unwrap() : res;
    }

    public String getString(String fun, Object... args) {
        Object res = getObject(fun, args);
        // JS strings come back as String or, when concatenated, as another CharSequence
        return res instanceof CharSequence ? res.toString() : "";
    }

    protected void log(String text) {
        Log.v(TAG, text);
    }

    /**
     * Sets a custom error reporter on the Rhino context.
     *
     * @param errorReporter The error reporter to set.
     * @return this JSEngine.
     */
    public JSEngine setErrorReporter(ErrorReporter errorReporter) {
        context.setErrorReporter(errorReporter);
        return this;
    }

    public JSEngine setGlobal(String name, Object object) {
        AssetProvider assetProvider = new AssetProvider(this.androidContext);
        new Require(context, scope, assetProvider, null, null, /*sandboxed=*/true).install(scope);
        ScriptableObject.putProperty(scope, name, org.mozilla.javascript.Context.javaToJS(object, scope));
        return this;
    }

    public static class JSEngineContextFactory extends ContextFactory {
        private static final String TAG = "JSEngineContextFactory";

        @Override
        protected Object doTopCall(Callable callable, org.mozilla.javascript.Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
            Object ret;

            try {
                ret = super.doTopCall(callable, cx, scope, thisObj, args);
            } catch (Throwable t) {
                ret = t;
                Log.v(TAG, "ContextFactory catched error: " + ret);
            }

            return ret;
        }

    }

}
