/*
 * Lets a component register a callback that receives activity results.
 */
package me.lanvania.total.ui.activity;

public interface IActivityResultRequest {
    void registerActivityRequestHandler(IActivityResultCallback callback);
}
