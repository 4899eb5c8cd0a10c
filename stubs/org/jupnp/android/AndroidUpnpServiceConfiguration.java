package org.jupnp.android;

import java.io.IOException;
import java.util.concurrent.ExecutorService;

import javax.servlet.Servlet;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.jupnp.DefaultUpnpServiceConfiguration;
import org.jupnp.transport.impl.ServletStreamServerConfigurationImpl;
import org.jupnp.transport.impl.ServletStreamServerImpl;
import org.jupnp.transport.impl.jetty.JettyStreamClientImpl;
import org.jupnp.transport.impl.jetty.StreamClientConfigurationImpl;
import org.jupnp.transport.spi.NetworkAddressFactory;
import org.jupnp.transport.spi.ServletContainerAdapter;
import org.jupnp.transport.spi.StreamClient;
import org.jupnp.transport.spi.StreamServer;

/**
 * Stands for Cling's Android UPnP configuration, which jUPnP does not ship (its default
 * configuration refuses to start where android.os.Build is present and names this class). It is
 * jUPnP's default configuration on a random stream port, with what jUPnP 2.7.1 leaves out: the
 * Jetty stream client gets its settings, and each stack gets its own Jetty server that really
 * listens on the bind address (jUPnP's shared JettyServletContainer opens no connector).
 */
public class AndroidUpnpServiceConfiguration extends DefaultUpnpServiceConfiguration {

    public AndroidUpnpServiceConfiguration() {
        super(0, 0, false);
    }

    @Override
    public StreamClient createStreamClient() {
        return new JettyStreamClientImpl(new StreamClientConfigurationImpl(getSyncProtocolExecutorService()));
    }

    @Override
    public StreamServer createStreamServer(NetworkAddressFactory networkAddressFactory) {
        return new ServletStreamServerImpl(new ServletStreamServerConfigurationImpl(new JettyContainer(),
                networkAddressFactory.getStreamListenPort()));
    }

    static class JettyContainer implements ServletContainerAdapter {
        final Server server = new Server();

        @Override
        public void setExecutorService(ExecutorService executorService) {
        }

        @Override
        public int addConnector(String host, int port) throws IOException {
            ServerConnector connector = new ServerConnector(server);
            connector.setHost(host);
            connector.setPort(port);
            connector.open();
            server.addConnector(connector);
            return connector.getLocalPort();
        }

        @Override
        public void registerServlet(String contextPath, Servlet servlet) {
            ServletContextHandler handler = new ServletContextHandler(ServletContextHandler.NO_SESSIONS);
            if (contextPath != null && contextPath.length() > 0) {
                handler.setContextPath(contextPath);
            }
            ServletHolder holder = new ServletHolder(servlet);
            holder.setAsyncSupported(true);
            handler.addServlet(holder, "/*");
            server.setHandler(handler);
        }

        @Override
        public void startIfNotRunning() {
            try {
                server.start();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }

        @Override
        public void stopIfRunning() {
            try {
                server.stop();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }
}
