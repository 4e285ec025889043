/*
 * A MatrixCursor that keeps a reference to the provider that built it; setExtras passes straight
 * through to MatrixCursor.
 */
package com.melterio.docprovider;

import android.database.MatrixCursor;
import android.os.Bundle;

class ProviderCursor extends MatrixCursor {
    final MelterioDocProvider provider;

    ProviderCursor(MelterioDocProvider provider, String[] projection) {
        super(projection);
        this.provider = provider;
    }

    @Override
    public void setExtras(Bundle extras) {
        super.setExtras(extras);
    }
}
