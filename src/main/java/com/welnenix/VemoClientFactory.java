package com.welnenix;

import android.content.Context;

/**
 * Hands out clients as IVemoClient.
 */
public class VemoClientFactory {

    private static VemoClient vemoClient = null;

    public IVemoClient getClient(Context _context){
        // The first client is kept and handed out on every later call. It holds the application
        // context, so no screen is kept alive by it.
        return (vemoClient == null) ? (vemoClient = new VemoClient(_context.getApplicationContext())) : vemoClient;
    }

}
