package me.lanvania.total.libs.js;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.commonjs.module.ModuleScript;
import org.mozilla.javascript.commonjs.module.ModuleScriptProvider;

public class AssetProvider implements Serializable, ModuleScriptProvider {
    private final android.content.Context androidContext;
    private Context context;

    AssetProvider(android.content.Context androidContext){
        this.androidContext = androidContext;
    }
    @Override
    public ModuleScript getModuleScript(Context cx,
            String moduleId, java.net.URI moduleUri, java.net.URI baseUri,
            Scriptable paths) throws Exception {
        // Both streams are closed by try-with-resources. A missing asset or a compile error
        // reaches the Require caller as an exception.
        try (InputStream inputStream = IO.create().openAssetFileInputStream(this.androidContext, moduleId + ".js");
             BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream))) {
            // every asset lies inside the assets base, so the module counts as inside Require's sandbox
            java.net.URI assets = java.net.URI.create("asset:///");
            return new ModuleScript(cx.compileReader(reader, moduleId, 1, null), assets.resolve(moduleId + ".js"), assets);
        } catch (Exception e){
            throw e;
        }
    }
}
