// Stand-in for the Concerto server: one process, listening on this machine only, serving in memory over Hessian the
// services that SCommand calls, at <url>/services/hessian/<ServiceName>. Not the real server.
package com.dalnonex.stubs.server;

import com.caucho.hessian.server.HessianSkeleton;
import com.dalnonex.common.collector.webservice.CollectorService;
import com.dalnonex.common.maestro.webservice.MaestroServiceClient;
import com.dalnonex.common.monitor.webservice.MonitorService;
import com.dalnonex.common.repository.webservice.RepositoryService;
import com.dalnonex.common.resultsservice.ResultsServiceBinding;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;

/**
 * Starts the stand-in: <code>java -jar stubs/target/stubs.jar &lt;port&gt;</code>; SCommand then takes
 * <code>-url http://localhost:&lt;port&gt;/concerto</code>.
 */
public final class ConcertoServer {

  private final HttpServer http;
  private final Map<String, HessianSkeleton> services = new HashMap<String, HessianSkeleton>();

  private ConcertoServer(int port) throws IOException {
    RepositoryServiceImpl repository = new RepositoryServiceImpl();
    MaestroRepository shared = new MaestroRepository(repository);
    ResultsServiceImpl results = new ResultsServiceImpl(shared);
    services.put("RepositoryService", new HessianSkeleton(repository, RepositoryService.class));
    services.put("CollectorService", new HessianSkeleton(new CollectorServiceImpl(), CollectorService.class));
    services.put("ResultsService", new HessianSkeleton(results, ResultsServiceBinding.class));
    services.put("Maestro", new HessianSkeleton(new MaestroServiceImpl(shared, results), MaestroServiceClient.class));
    services.put("MonitorService", new HessianSkeleton(new MonitorServiceImpl(shared), MonitorService.class));
    // Without TCP_NODELAY each call waits some 40 ms for a delayed ACK (read once, when the first server starts).
    System.setProperty("sun.net.httpserver.nodelay", "true");
    http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    http.createContext("/", this::handle);
    http.start();
  }

  /**
   * Starts a stand-in server.
   *
   * @param port the port, or 0 for any free port.
   * @return the running server.
   * @throws IOException if the port can't be bound.
   */
  public static ConcertoServer start(int port) throws IOException {
    return new ConcertoServer(port);
  }

  /**
   * Gets the URL that SCommand's -url option takes.
   *
   * @return the URL.
   */
  public String getUrl() {
    return "http://localhost:" + http.getAddress().getPort() + "/concerto";
  }

  /**
   * Stops the server.
   */
  public void stop() {
    http.stop(0);
  }

  private void handle(HttpExchange exchange) throws IOException {
    String path = exchange.getRequestURI().getPath();
    HessianSkeleton skeleton = services.get(path.substring(path.lastIndexOf('/') + 1));
    if (skeleton == null || !"POST".equals(exchange.getRequestMethod())) {
      exchange.sendResponseHeaders(404, -1);
      exchange.close();
      return;
    }
    ByteArrayOutputStream response = new ByteArrayOutputStream();
    try (InputStream in = exchange.getRequestBody()) {
      skeleton.invoke(in, response);
    } catch (Throwable e) {
      exchange.sendResponseHeaders(500, -1);
      exchange.close();
      return;
    }
    exchange.getResponseHeaders().set("Content-Type", "x-application/hessian");
    exchange.sendResponseHeaders(200, response.size());
    try (OutputStream out = exchange.getResponseBody()) {
      response.writeTo(out);
    }
  }

  /**
   * Starts the server on the port given as the first argument (8080 by default) and runs until stopped.
   *
   * @param args the port.
   * @throws IOException if the port can't be bound.
   */
  public static void main(String[] args) throws IOException {
    ConcertoServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
    System.out.println("Concerto stand-in listening at " + server.getUrl());
  }
}
