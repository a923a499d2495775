package activityresult;

import providers.ResourceProvider;

import support.DeleteIconCache;

import tasks.LoadTask;

/**
 * Task holding a resource provider, a name and a context, all final and set only in the
 * constructor.
 */
public final class TypefaceLoadTask extends LoadTask {
    public final ResourceProvider resources;
    public final String name;
    public final DeleteIconCache context;

    public TypefaceLoadTask(ResourceProvider resourceProvider, String name, DeleteIconCache deleteIconCache) {
        super(18);
        this.resources = resourceProvider;
        this.name = name;
        this.context = deleteIconCache;
    }
}
