package io.fabric.sdk.android;

/** Stand-in for Fabric's kit type. */
public abstract class Kit<Result> {
}
