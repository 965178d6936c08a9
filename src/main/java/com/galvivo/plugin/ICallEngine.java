package com.galvivo.plugin;

/**
 * Sends a bridge's answer back to the engine, addressed to the engine object that asked.
 */
public interface ICallEngine {
    void callEngine(String targetObject, String message);
}
