/*
 * Turns app log events into transport events and sends them. The constructor initializes
 * TransportRuntime, gets a factory for CctDestination and wraps TransportSupplier instances built
 * with 2 and 3 in Lazy providers, the first only when json is a supported encoding. send reads the
 * config priority, picks a sender and hands it the result of encodeEvent. encodeEvent marks the
 * event details, encodes the event record as a JSON string or protobuf bytes, and wraps the bytes
 * in an Event.
 */
package app.encoding;

import android.content.Context;

import com.google.firebase.encoders.EncodingException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import cct.CctDestination;
import components.Lazy;
import encoding.ObjectEncoder;
import events.DetailsBuilder;
import inject.Provider;
import json.JsonEncoderBuilder;
import json.JsonEncoderContext;
import runtime.TransportRuntime;
import support.TransportSupplier;
import transport.Encoding;
import transport.Event;
import transport.Transport;
import transport.TransportFactory;

/**
 * Sends log events through a transport. Events are encoded as JSON when the config's priority
 * is 0 and as protobuf otherwise.
 */
public final class LogEventSender implements AppEventListener {

    /**
     * The priority is read from this config on every send, so a change applies from the next
     * event.
     */
    public final AbstractConfig provider;
    /**
     * Event sender which uses JSON. This is null when the destination does not support the JSON
     * encoding.
     */
    public Provider<Transport<byte[]>> jsonSender;
    /**
     * Always set by the constructor, unlike jsonSender.
     */
    public final Provider<Transport<byte[]>> protoSender;

    public LogEventSender(Context context, AbstractConfig provider) {
        this.provider = provider;
        CctDestination destination = CctDestination.INSTANCE;
        // Runs before getInstance so the factory comes from an initialized runtime.
        TransportRuntime.initialize(context);
        TransportFactory transportFactory = TransportRuntime.getInstance().newFactory(destination);
        if (CctDestination.SUPPORTED_ENCODINGS.contains(new Encoding("json"))) {
            jsonSender = new Lazy<>(new TransportSupplier(transportFactory, 2));
        }
        protoSender = new Lazy<>(new TransportSupplier(transportFactory, 3));
    }

    @Override
    public void send(androidx.appcompat.widget.l_2 logEvent) {
        // With priority 0 and no JSON sender the event is neither encoded nor sent. Every other
        // priority goes through protobuf.
        if (provider.getPriority() == 0) {
            if (jsonSender != null) {
                Transport<byte[]> sender = jsonSender.get();
                Event<byte[]> event = encodeEvent(provider, logEvent);
                sender.send(event);
            }
        } else {
            protoSender.get().send(encodeEvent(provider, logEvent));
        }
    }

    /**
     * The priority is read again here, so send and the encoding agree only if the config returns
     * the same value both times.
     */
    public static Event<byte[]> encodeEvent(AbstractConfig config, androidx.appcompat.widget.l_2 logEvent) {
        int priority = config.getPriority();
        ((DetailsBuilder) logEvent.A).jsonLogging = priority == 0;
        DetailsBuilder details = (DetailsBuilder) logEvent.A;
        // Both flags are set on the details before EventDetails is constructed from them.
        details.needsAuth = Boolean.FALSE;
        ((EventRecord) logEvent.z).details = new EventDetails(details);

        byte[] content;
        try {
            EncoderInit.init();
            if (priority == 0) {
                // Priority 0 is sent as JSON.
                EventHolder payload = new EventHolder((EventRecord) logEvent.z);
                JsonEncoderBuilder jsonBuilder = new JsonEncoderBuilder();
                ((AutoEncoderConfig) AutoEncoderConfig.INSTANCE).configure(jsonBuilder);
                // Set after configure, so null values are ignored whatever the configuration
                // chose.
                jsonBuilder.ignoreNullValues = true;
                StringWriter output = new StringWriter();
                try {
                    JsonEncoderContext jsonContext = new JsonEncoderContext(output, jsonBuilder.objectEncoders,
                            jsonBuilder.valueEncoders, jsonBuilder.fallbackEncoder, jsonBuilder.ignoreNullValues);
                    jsonContext.addObject(payload, false);
                    // The context is closed and its writer flushed before the StringWriter's text
                    // is read below.
                    jsonContext.close();
                    jsonContext.jsonWriter.flush();
                } catch (IOException ignored) {
                    // Whatever was written before the failure is still sent.
                }
                // A missing UTF-8 charset raises UnsupportedEncodingException, which the outer
                // catch rethrows as UnsupportedOperationException.
                content = output.toString().getBytes("utf-8");
            } else {
                EventHolder payload = new EventHolder((EventRecord) logEvent.z);
                EncoderConfigBuilder configBuilder = new EncoderConfigBuilder();
                ((AutoEncoderConfig) AutoEncoderConfig.INSTANCE).configure(configBuilder);
                // The encoder gets its own copies of the registered maps rather than the builder's
                // maps.
                HashMap objectEncoders = new HashMap<>(configBuilder.objectEncoders);
                HashMap valueEncoders = new HashMap<>(configBuilder.valueEncoders);
                ObjectEncoder<Object> fallbackEncoder = configBuilder.fallbackEncoder;
                ByteArrayOutputStream output = new ByteArrayOutputStream();
                try {
                    ProtobufDataEncoder encoder = new ProtobufDataEncoder(output, objectEncoders, valueEncoders,
                            fallbackEncoder);
                    com.google.firebase.encoders.a_2 payloadEncoder =
                            (ObjectEncoder) objectEncoders.get(EventHolder.class);
                    // configure must have registered an encoder for EventHolder, otherwise an
                    // EncodingException is thrown.
                    if (payloadEncoder == null) {
                        throw new EncodingException("No encoder for ".concat(String.valueOf(EventHolder.class)));
                    }
                    payloadEncoder.a(payload, encoder);
                } catch (IOException ignored) {
                    // Whatever was written before the failure is still sent.
                }
                // Holds whatever bytes were written, which may be none.
                content = output.toByteArray();
            }
        } catch (UnsupportedEncodingException e) {
            throw new UnsupportedOperationException(
                    "Failed to covert logging to UTF-8 byte array", e);
        }

        return Event.of(content);
    }
}
