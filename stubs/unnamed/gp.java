// The data source factory (shrunk name gp.a): holds media3's DefaultDataSource.Factory.
package unnamed;

import android.content.Context;

import androidx.media3.datasource.DefaultDataSource;

public class gp {

    public static class a {
        final DefaultDataSource.Factory factory;

        public a(Context context) {
            factory = new DefaultDataSource.Factory(context);
        }
    }
}
