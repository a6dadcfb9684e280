package mail139.umcsdk.framework.net;

import java.io.IOException;

/**
 * Runs one exchange of an entity: sends it, classifies a failure into its sent status, and hands
 * the entity to its receiver.
 */
public abstract class ACommunication implements Runnable {

    protected AEntity entity;

    public ACommunication(AEntity entity) {
        this.entity = entity;
    }

    protected abstract void send() throws IOException;

    protected abstract void catchException(IOException exception);

    @Override
    public void run() {
        try {
            send();
        } catch (IOException e) {
            catchException(e);
        } finally {
            NetLogs.d_netstep(entity, getClass().getSimpleName(), entity.sentStatus, "Finish");
            if (entity.receiver != null) {
                entity.receiver.onReceive(entity);
            }
        }
    }
}
