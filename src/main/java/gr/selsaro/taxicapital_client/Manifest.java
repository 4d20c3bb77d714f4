/*
 * Exposes the app's custom permission name as a string constant.
 */
package gr.selsaro.taxicapital_client;

public final class Manifest {
    public static final class permission {
        public static final String MAPS_RECEIVE="gr.selsaro.taxicapital_client.permission.MAPS_RECEIVE";
    }
}
