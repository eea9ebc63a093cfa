/*
 * Base class for the presenters. It keeps the attached object through a WeakReference, so holding
 * a presenter does not stop that object from being collected. It also offers several alias names
 * for attaching and detaching.
 */
package app.explore;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

public abstract class ReferenceHolder<T> {
    public Reference<T> reference;

    public void setReference(T object) {
        reference = new WeakReference(object);

    }

    /**
     * Does nothing if called again or before any setReference, because reference is then null.
     */
    public void clearReference() {
        if (reference != null) {
            reference.clear();
            reference = null;
        }
    }

    // Names the screens use for setReference / clearReference.
    public void attachView(T object) { setReference(object); }
    public void attach(T object) { setReference(object); }
    public void bindView(T object) { setReference(object); }
    public void setView(T object) { setReference(object); }
    public void setCallback(T object) { setReference(object); }
    public void detachView() { clearReference(); }
    public void detach() { clearReference(); }
    public void unbindView() { clearReference(); }
    public void release() { clearReference(); }
    public void destroy() { clearReference(); }
}
