package com.welnenix;

import android.content.Context;

/**
 * Hands out clients as IVemoClient.
 */
public class VemoClientFactory {

    private static VemoClient vemoClient = null;

    public IVemoClient getClient(Context _context){
        // The cached field is never assigned here, so each call creates a new client.
        return (vemoClient == null) ? new VemoClient(_context) : vemoClient;
    }

}
