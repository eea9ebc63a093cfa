/*
 * Opens an item on the device. Contact items go to the system contacts viewer by id; every other
 * item is passed by path and type to a FileOpener. Failures are caught and come back as a false
 * return, not as an exception.
 */
package app.explore;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;

import com.zenrivio.protocol.Data;
import com.zenrivio.protocol.ProgressData;
import com.zenrivio.protocol.ProgressDataType;

import app.connect2.RemoteConnector;
import callback.ResultCallback;

import app.fileopen.FileOpener;

import log.Logger;

import app.media.ContactStore;

public class FileOpenPresenter<T,V> extends ReferenceHolder<T> {
    private  String TAG= FileOpenPresenter.class.getName();
    private ResultCallback view;
    private FileOpener mediaOpener;

    public FileOpenPresenter(ResultCallback view) {
        this.view = view;

        mediaOpener =new FileOpener();
    }

    /**
     * Disconnects through a newly created RemoteConnector, not through one held by this presenter.
     */
    public void clearTemp() {
        new RemoteConnector().disconnect();
    }

    /**
     * Any exception, including one from a null data argument, is logged and gives false. A
     * non-contact item returns true once openByType returns.
     */
    public boolean openFile(Context context, ProgressData data, String type) {
        boolean res=false;
        try {
            String category=data.getCategory();
            if("contact".equals(category)){
                Data contactData=data.getData();
                if(contactData==null){
                    return res;
                }
                String contactName=   contactData.getData1();
                // For received contacts, data1 is first mapped through ContactStore.findContactId;
                // for other types it is used as the id as it is.
                if(data.getType()== ProgressDataType.receive){
                    ContactStore  contactStore=new ContactStore();
                    contactName= contactStore.findContactId(contactName);
                }
                return  openContact(contactName,context);
            }
            final String path = data.getPath();
            mediaOpener.openByType(context, path, type);
            return true;
        } catch (Exception ex) {
            Logger.e(TAG, "file paly ex:" + ex.getMessage());
        }
        return res;

    }


    public boolean openContact(String contactId,Context context){
        try{
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The id is appended as a path segment to the contacts content URI. If startActivity
            // throws, for example because no activity handles the intent, the method returns
            // false.
            Uri uri=   Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI,contactId);
            intent.setData(uri);
            context.startActivity(intent);
            return true;
        }catch (Exception e){
            e.printStackTrace();
        }
        return  false;
    }
}
