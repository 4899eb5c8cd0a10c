/*
 * One instance is both the device's AVTransport service, since the service manager hands out this
 * object, and the record of its state, so every call shares uri, metadata, state and the clock
 * fields. Position and the clock change under the object's lock. Instance ids are ignored, and
 * setNextAVTransportURI, next, previous, record and the mode setters do nothing.
 */
package dlna;

import java.util.UUID;

import org.jupnp.binding.annotations.AnnotationLocalServiceBinder;
import org.jupnp.model.DefaultServiceManager;
import org.jupnp.model.ModelUtil;
import org.jupnp.model.meta.DeviceDetails;
import org.jupnp.model.meta.DeviceIdentity;
import org.jupnp.model.meta.LocalDevice;
import org.jupnp.model.meta.LocalService;
import org.jupnp.model.types.UDADeviceType;
import org.jupnp.model.types.UDN;
import org.jupnp.model.types.UnsignedIntegerFourBytes;
import org.jupnp.support.avtransport.AVTransportException;
import org.jupnp.support.avtransport.AbstractAVTransportService;
import org.jupnp.support.contentdirectory.DIDLParser;
import org.jupnp.support.model.DIDLContent;
import org.jupnp.support.model.DeviceCapabilities;
import org.jupnp.support.model.MediaInfo;
import org.jupnp.support.model.PositionInfo;
import org.jupnp.support.model.StorageMedium;
import org.jupnp.support.model.TransportAction;
import org.jupnp.support.model.TransportInfo;
import org.jupnp.support.model.TransportSettings;
import org.jupnp.support.model.TransportState;

/**
 * Stands for a DLNA media renderer (a TV or a speaker): a MediaRenderer device whose AVTransport
 * keeps the URI and metadata it is sent, its transport state and its position. The position runs
 * with the clock while playing, up to the duration that the metadata's resource gives (0 when it
 * gives none), where the renderer stops as at the end of a track; Seek moves it. It decodes nothing.
 */
public class DlnaRenderer extends AbstractAVTransportService {
    public final LocalDevice device;
    public volatile String uri, metadata;
    public volatile TransportState state = TransportState.NO_MEDIA_PRESENT;
    private long duration, position, playingSince;

    @SuppressWarnings("unchecked")
    public DlnaRenderer(String name) throws Exception {
        LocalService<DlnaRenderer> transport = new AnnotationLocalServiceBinder().read(AbstractAVTransportService.class);
        transport.setManager(new DefaultServiceManager<DlnaRenderer>(transport, null) {
            @Override
            protected DlnaRenderer createServiceInstance() {
                return DlnaRenderer.this;
            }
        });
        device = new LocalDevice(new DeviceIdentity(new UDN(UUID.randomUUID())),
                new UDADeviceType("MediaRenderer", 1), new DeviceDetails(name), transport);
    }

    /**
     * The position in seconds.
     */
    public synchronized long getPosition() {
        // Only whole seconds move into position and the remainder is kept. After 2500 ms of play,
        // position grows by 2 and playingSince moves 2000 ms on, so the other 500 ms still count
        // next time. With a duration of 10 and position reaching 11, position is cut to 10 and the
        // state becomes STOPPED.
        if (state == TransportState.PLAYING) {
            long now = System.currentTimeMillis();
            position += (now - playingSince) / 1000;
            playingSince = now - (now - playingSince) % 1000;
            if (duration > 0 && position >= duration) {
                position = duration;
                state = TransportState.STOPPED;
            }
        }
        return position;
    }

    @Override
    public synchronized void setAVTransportURI(UnsignedIntegerFourBytes instanceId, String currentURI, String currentURIMetaData) {
        uri = currentURI;
        metadata = currentURIMetaData;
        duration = 0;
        try {
            DIDLContent didl = new DIDLParser().parse(currentURIMetaData);
            duration = ModelUtil.fromTimeString(didl.getItems().get(0).getFirstResource().getDuration());
        } catch (Exception e) {
            // no metadata or no duration in it: the length stays unknown
        }
        position = 0;
        state = TransportState.STOPPED;
    }

    @Override
    public void setNextAVTransportURI(UnsignedIntegerFourBytes instanceId, String nextURI, String nextURIMetaData) {
    }

    @Override
    public MediaInfo getMediaInfo(UnsignedIntegerFourBytes instanceId) {
        return new MediaInfo(uri, metadata);
    }

    @Override
    public TransportInfo getTransportInfo(UnsignedIntegerFourBytes instanceId) {
        getPosition();
        return new TransportInfo(state);
    }

    @Override
    public PositionInfo getPositionInfo(UnsignedIntegerFourBytes instanceId) {
        String at = ModelUtil.toTimeString(getPosition());
        return new PositionInfo(1, ModelUtil.toTimeString(duration), metadata, uri, at, at, Integer.MAX_VALUE, Integer.MAX_VALUE);
    }

    @Override
    public DeviceCapabilities getDeviceCapabilities(UnsignedIntegerFourBytes instanceId) {
        return new DeviceCapabilities(new StorageMedium[]{StorageMedium.NETWORK});
    }

    @Override
    public TransportSettings getTransportSettings(UnsignedIntegerFourBytes instanceId) {
        return new TransportSettings();
    }

    @Override
    public synchronized void stop(UnsignedIntegerFourBytes instanceId) {
        position = 0;
        state = TransportState.STOPPED;
    }

    @Override
    public synchronized void play(UnsignedIntegerFourBytes instanceId, String speed) throws AVTransportException {
        if (uri == null) {
            throw new AVTransportException(701, "No media to play");
        }
        getPosition();
        playingSince = System.currentTimeMillis();
        state = TransportState.PLAYING;
    }

    @Override
    public synchronized void pause(UnsignedIntegerFourBytes instanceId) {
        getPosition();
        state = TransportState.PAUSED_PLAYBACK;
    }

    @Override
    public void record(UnsignedIntegerFourBytes instanceId) {
    }

    @Override
    public synchronized void seek(UnsignedIntegerFourBytes instanceId, String unit, String target) {
        getPosition();
        position = ModelUtil.fromTimeString(target);
        if (duration > 0) {
            position = Math.min(position, duration);
        }
        playingSince = System.currentTimeMillis();
    }

    @Override
    public void next(UnsignedIntegerFourBytes instanceId) {
    }

    @Override
    public void previous(UnsignedIntegerFourBytes instanceId) {
    }

    @Override
    public void setPlayMode(UnsignedIntegerFourBytes instanceId, String newPlayMode) {
    }

    @Override
    public void setRecordQualityMode(UnsignedIntegerFourBytes instanceId, String newRecordQualityMode) {
    }

    @Override
    public UnsignedIntegerFourBytes[] getCurrentInstanceIds() {
        return new UnsignedIntegerFourBytes[]{getDefaultInstanceID()};
    }

    @Override
    protected TransportAction[] getCurrentTransportActions(UnsignedIntegerFourBytes instanceId) {
        return TransportAction.values();
    }
}
