package app.session;

import app.transport.Channel;

/**
 * Creates the service registry with the components used by the application.
 *
 * The &lt;class, object&gt; pair is called a component.
 */
public class ComponentFactory {

    /**
     * Calling this method will create all components that can
     * be used in the application.
     *
     * @return A {@link ServiceRegistry} with the components added.
     */
    public ServiceRegistry createComponents() {
        ServiceRegistry components = new ServiceRegistry();

        // ListenerRegistry and UploadManager receive the same registry they are stored in.
        components.register(FolderState.class, new FolderState());

        components.register(ListenerRegistry.class, new ListenerRegistry(components));
        components.register(UploadManager.class, new UploadManager(components));

        // Channels come from this factory, which wraps each stream pair in a StreamCopier thread.
        components.register(Channel.ChannelFactory.class, new StreamCopier.Factory());

        return components;
    }
}
