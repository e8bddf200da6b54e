/*
 * Writes a textile's PDF to a file on a background thread and then opens it in a viewer.
 * doInBackground builds the document with TextilePdfBuilder and writes it to the one file given to
 * execute. onPostExecute turns that file into a FileProvider content URI and starts a view intent.
 * Any failure yields null, and a null result opens nothing.
 */
package net.dorvolia.app.weavedesigner.libs;

import android.content.Context;
import android.content.Intent;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.content.FileProvider;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import net.dorvolia.app.weavedesigner.objects.Textile;

// Converts a Textile to a PDF
public class TextilePdfAsyncTask extends AsyncTask<File, Integer, File> {
    private Context context;
    private Textile textile;
    private static final String TAG = "TextilePdfAsyncTask";
    public TextilePdfAsyncTask(Context context, Textile textile) {
        this.context = context;
        this.textile = textile;
    }
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
    @Override
    protected File doInBackground(File... file) {
        // Check if there is only 1 file
        if (file.length != 1) {
            return null;
        }
        File location = file[0];
        TextilePdfBuilder builder = new TextilePdfBuilder(context, textile);
        PdfDocument doc = builder.getPdfDocument();
        FileOutputStream contentStream = null;
        try {
            // Removes any earlier file at this path first; the result is ignored, so a missing
            // file is fine.
            location.delete();
            contentStream = new FileOutputStream(location);
            doc.writeTo(contentStream);
        } catch (FileNotFoundException e){
            // No PDF to open
            return null;
        } catch (IOException e) {
            return null;
        } finally {
            // Runs on every path, including the early returns, so the document is always closed. A
            // failed stream close is only printed, and the file is still returned.
            doc.close();
            try {
                if (contentStream != null) {
                    contentStream.close();
                }
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
        }
        return location;
    }
    @Override
    protected void onPostExecute(File file) {
        super.onPostExecute(file);
        // Open the generated file
        if (file == null) {
            return;
        }
        if (context == null) {
            return;
        }
        Uri uri;
        try {
            // The authority must match the provider declared as the package name plus
            // ".fileprovider".
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        } catch (IllegalArgumentException e) {
            // File is not covered by the provider paths
            return;
        }
        Log.d(TAG, uri.getPath());
        // Handle intent to open file
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, context.getContentResolver().getType(uri));
        // Lets the viewer app read the content URI, which it could not open otherwise.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // Without a matching activity startActivity would throw, so the file is simply left in
        // place.
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            return;
        }
        context.startActivity(intent);
    }
}
