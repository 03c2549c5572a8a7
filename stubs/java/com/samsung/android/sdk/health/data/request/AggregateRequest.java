/*
 * Stand-in for AggregateRequest of the Samsung Health Data SDK (com.samsung.android.sdk.health.data), which
 * is not served to this build. Not the vendor's code: written from the app's calls
 * (health/SamsungHealthManager.kt, PermissionHelper.kt, PermissionCallback.kt, SamsungHealthFragment), with
 * only the members they use.
 */
package com.samsung.android.sdk.health.data.request;

/**
 * A request for an aggregate over a span of local time, whole or split into groups.
 */
public final class AggregateRequest<T> {
    private final AggregateOperation<T> operation;
    private final LocalTimeFilter filter;
    private final LocalTimeGroup group;

    private AggregateRequest(Builder<T> builder) {
        operation = builder.operation;
        filter = builder.filter;
        group = builder.group;
    }

    public static final class Builder<T> {
        private final AggregateOperation<T> operation;
        private LocalTimeFilter filter;
        private LocalTimeGroup group;

        Builder(AggregateOperation<T> operation) {
            this.operation = operation;
        }

        public Builder<T> setLocalTimeFilter(LocalTimeFilter filter) {
            this.filter = filter;
            return this;
        }

        public Builder<T> setLocalTimeFilterWithGroup(LocalTimeFilter filter, LocalTimeGroup group) {
            this.filter = filter;
            this.group = group;
            return this;
        }

        public AggregateRequest<T> build() {
            return new AggregateRequest<>(this);
        }
    }
}
