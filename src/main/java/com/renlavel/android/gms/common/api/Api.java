package com.renlavel.android.gms.common.api;

/**
 * An API that a RenlavelClient can be built with.
 */
public final class Api<O extends Api.ApiOptions> {

    public interface ApiOptions {

        public interface HasOptions extends ApiOptions {
        }

        public interface NotRequiredOptions extends ApiOptions {
        }
    }
}
