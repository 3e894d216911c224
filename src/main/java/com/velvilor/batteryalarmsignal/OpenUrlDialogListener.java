/*
 * Button handler that marks the AppStateHelper prompt as handled and then opens the stored URL
 * with an ACTION_VIEW intent. Because marking comes first, the prompt stays handled even if no app
 * can open the URL.
 */
package com.velvilor.batteryalarmsignal;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class OpenUrlDialogListener
        implements DialogInterface.OnClickListener
{
    final Context context;
    final String url;


    OpenUrlDialogListener(Context pContext, String pUrl)
    {
        this.context = pContext;
        this.url = pUrl;
    }


    public void onClick(DialogInterface dialog, int which)
    {
        AppStateHelper.setPromptHandled(this.context, true);

        this.context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(this.url)));
    }
}
