/*
 * Builds the project's checked adapters and applications, then either deploys them to a stored VAP
 * instance or rewrites, zips, uploads and deploys a new VAP and waits for its console URL. launch
 * gives each run a fresh delegate, which runs doLaunch when the bundle manager reports the project
 * active and the inherited server launch otherwise. doLaunch does the builds on the caller's
 * thread, then chains Eclipse jobs through job-change listeners: CreateVAPJob rewrites and uploads
 * the pattern, a deploy job stores the new instance id, and ralsalorConsoleURLJob polls for the
 * console URL. These jobs share state through the fields ipasDir, vapName, vapJSONObject and
 * deployedAppID, so each must be set by an earlier step before the job that reads it runs.
 * doLaunch terminates the launch right after scheduling, while the jobs keep running.
 */
package com.ralsalor.studio.plugin.launch.ipas;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ralsalor.builder.util.BuilderUtils;
import com.ralsalor.builder.util.IPASException;
import com.ralsalor.common.log.RalsalorLogger;
import com.ralsalor.common.type.Environment;
import com.ralsalor.studio.plugin.Activator;
import com.ralsalor.studio.plugin.launch.RalsalorServerLaunchConfigurationDelegate;
import com.ralsalor.studio.plugin.launch.build.apps.WorkspaceApplicationBuilder;
import com.ralsalor.studio.plugin.launch.deploy.adapters.AdapterDeployer;
import com.ralsalor.studio.plugin.log.RalsalorConsoleLogger;
import com.ralsalor.studio.plugin.utils.IPASUtils;
import com.ralsalor.studio.plugin.utils.PluginUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.apache.tools.ant.Project;
import org.apache.tools.ant.launch.AntMain;
import org.dom4j.DocumentException;
import org.eclipse.ant.core.AntRunner;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.internal.Workbench;
import org.osgi.framework.FrameworkUtil;

/**
 * Extends the server launch delegate, whose launch still serves, through serverLaunch, projects
 * that the bundle manager does not report active.
 */
public class BuildVAPLaunchConfigurationDelegate extends RalsalorServerLaunchConfigurationDelegate {

  /**
   * JSON key read from the deployVAP response to get the instance id; also the plugin id given to
   * ERROR_STATUS.
   */
  private static final String DEPLOYMENT_ID = "deployment_id";
  /**
   * JSON key of the failure text logged when a deploy response carries no deployment id.
   */
  private static final String ERROR_MESSAGE = "errorMessage";
  /**
   * Fallback name when the configuration has no projectName; doLaunch and modifyAppmodel both use
   * it, so the store key and the model name agree.
   */
  private static final String DEFAULT_VAP_NAME = "RalsalorVAP";

  private static final RalsalorConsoleLogger LOGGER =
      new RalsalorConsoleLogger(BuildVAPLaunchConfigurationDelegate.class, RalsalorLogger.MessagesBundles.PLUGIN);
  /**
   * Shared by buildAdapters, which only builds each adapter's zip, and deployAdapters, which sends
   * adapters to a console URL.
   */
  private AdapterDeployer adapterDeployer = new AdapterDeployer();
  /**
   * Id of the VAP instance in use, read from the store in doLaunch or set by the deploy job; the
   * console URL job polls with it, so it must be set before that job is scheduled.
   */
  private String deployedAppID;
  // code 1 marks a problem with an existing VAP instance
  private static final IStatus ERROR_STATUS = new Status(IStatus.INFO, DEPLOYMENT_ID, 1, "", null);

  /**
   * A single job instance serves every run of this delegate's launch; listeners are added per run and
   * each removes itself in done, otherwise a later run would fire earlier listeners again.
   */
  private WorkspaceJob ralsalorConsoleURLJob = new WorkspaceJob("Fetching Ralsalor Console URL...") {

    // Polls once a minute until the response names a console URL, which is saved under vapName and
    // gives OK; a null response or any text other than a LAUNCHING status ends with ERROR_STATUS.
    // Only cancellation or one of those responses ends the loop.
    @Override
    public IStatus runInWorkspace(IProgressMonitor monitor) throws CoreException {

      long oneMinute = 60 * 1000;
      int counter = 0;
      while (true) {
        String consoleResponse = IPASUtils.fetchRalsalorConsoleURL(deployedAppID);
        // Cancellation is checked only after a fetch returns, so a cancel made during the sleep
        // takes effect after the sleep and one more fetch.
        if (monitor.isCanceled()) {
          BuilderUtils.abortGetRalsalorConsole();
          return Status.CANCEL_STATUS;
        }
        if (consoleResponse == null) {
          return ERROR_STATUS;
        }
        // The whole response, prefix included, is stored; doRemoteDeploy and the dialog in
        // launchGetRalsalorConsoleJob later strip or test this same prefix.
        if (consoleResponse.startsWith("Ralsalor Console URL is:")) {
          IPASUtils.saveRalsalorConsoleURLtoStore(vapName, consoleResponse);
          LOGGER.info("Ralsalor console URL is : " + consoleResponse);
          return Status.OK_STATUS;
        }
        // A response starting with LAUNCHING means the instance is still starting, so the loop
        // waits; any other text ends the poll.
        if (!consoleResponse.startsWith(BuilderUtils.VirtualAppStatus.LAUNCHING.name())) {
          LOGGER.info("Cannot get console URL, because the virtual instance " + deployedAppID + " is " + consoleResponse);
          return ERROR_STATUS;
        }
        // With one-minute sleeps the counter reaches 5 on every fifth poll, so the status is
        // logged about every five minutes before the counter resets to 0.
        counter++;
        if (counter == 5) {
          LOGGER.info("The status of virtual instance " + deployedAppID + " is : " + consoleResponse);
          counter = 0;
        }
        // An interrupt only cuts the wait short; the loop goes on with the next fetch.
        try {
          Thread.sleep(oneMinute);
        } catch (InterruptedException e) {
        }
      }
    }
  };

  /**
   * Directory of the pattern files (build.properties, build.xml, appmodel.json, the export zip);
   * set at the start of doLaunch, and every file step builds its paths from it.
   */
  private String ipasDir;
  /**
   * Result of createOrUpdateVAP; launchDeployVAPJob schedules the deployment only when it is
   * non-null.
   */
  private JSONObject vapJSONObject;
  /**
   * Key for the stored instance id and console URL, and the base name of the exported zip.
   */
  private String vapName;

  /**
   * Rewrites the pattern files, zips them and uploads the zip, leaving the upload result in
   * vapJSONObject for launchDeployVAPJob.
   */
  private final class CreateVAPJob extends WorkspaceJob {

    private final ILaunchConfiguration configuration;
    private final IProject project;

    private CreateVAPJob(String name, ILaunchConfiguration configuration, IProject project) {
      super(name);
      this.configuration = configuration;
      this.project = project;
    }

    @Override
    public IStatus runInWorkspace(IProgressMonitor monitor) throws CoreException {
      // If the project cannot be activated, the job ends with CANCEL_STATUS and nothing is
      // rewritten or uploaded.
      boolean activateRalsalorProject =
          Activator.getDefault().getEquinoxBundleManager().activateRalsalorProject(project);
      if (activateRalsalorProject) {
        try {

          monitor.subTask("Scheduling build and deploy process");

          if (monitor.isCanceled()) {
            BuilderUtils.abortCreateVapPost();
            return Status.CANCEL_STATUS;
          }

          // Blocks until its own job has rewritten the files and throws CoreException if that job
          // failed, so a failed rewrite lands in the catch below instead of being zipped.
          updateConfiguration(configuration, project);

          monitor.subTask("Zip virtual application pattern");

          // Runs the zip-vap Ant target; the next line reads the zip from ipasDir, e.g. <bundle
          // dir>/IPAS/export/MyProject.zip for vapName MyProject.
          zipVAP(configuration, monitor);

          String vapZipFilePath = ipasDir + "/export/" + vapName + ".zip";
          vapJSONObject = IPASUtils.createOrUpdateVAP(vapName, new File(vapZipFilePath));

        } catch (Exception e) {
          // Any failure, including the CoreException from updateConfiguration, ends the job with
          // CANCEL_STATUS, so launchDeployVAPJob sees a non-OK result and schedules no deployment.
          e.printStackTrace();

          LOGGER.error(e.getLocalizedMessage());

          BuilderUtils.abortCreateVapPost();
          return Status.CANCEL_STATUS;
        }
        return Status.OK_STATUS;
      }
      return Status.CANCEL_STATUS;
    }
  }

  /**
   * ipasAdapterNames maps each adapter name to a marker; only entries whose value is exactly
   * "checked" are built, and an absent attribute yields the empty default map, which builds
   * nothing.
   */
  private void buildAdapters(ILaunchConfiguration configuration, IProgressMonitor monitor,
      final IProject project) throws CoreException {
    Map<String, String> adapterNames = configuration.getAttribute("ipasAdapterNames", new HashMap<String, String>());

    for (String adapterName : adapterNames.keySet()) {
      String checked = adapterNames.get(adapterName);
      if ("checked".equals(checked)) {
        IFolder adapterFolder = PluginUtils.getAdapterFolder(project, adapterName);

        try {
          // Only builds the adapter zip; the adapter is sent to a server later, by deployAdapters.
          adapterDeployer.getAdapterZipFile(adapterFolder, project);

        } catch (Exception e) {
          /*
           * A failing adapter is logged and skipped
           */

          LOGGER.error("Adapter deployment failed");
          LOGGER.error(e.getMessage());
        }
      }
    }
  }

  /**
   * Builds each checked app synchronously with an empty environment set, so the call returns only
   * after every build is done and before the pattern is assembled.
   */
  private void buildApps(ILaunchConfiguration configuration, final IProject project,
      IProgressMonitor monitor) throws CoreException {
    Map<String, String> appNames = configuration.getAttribute("ipasAppNames", new HashMap<String, String>());

    for (String appName : appNames.keySet()) {
      String checked = appNames.get(appName);
      if ("checked".equals(checked)) {
        //issue a build but do not deploy directly!
        //run synchronously
        WorkspaceApplicationBuilder.buildApplicationSynchronously(project, appName, Collections.<Environment> emptySet(), monitor);
      }
    }
  }

  /**
   * Deploys each checked adapter folder to consoleURL; the first failure stops the loop and its
   * message is rethrown as IPASException.
   */
  private void deployAdapters(ILaunchConfiguration configuration, IProgressMonitor monitor,
      final IProject project, URL consoleURL) throws IPASException {
    try {
      Map<String, String> adapterNames = configuration.getAttribute("ipasAdapterNames", new HashMap<String, String>());

      for (String adapterName : adapterNames.keySet()) {
        String checked = adapterNames.get(adapterName);
        if ("checked".equals(checked)) {
          IFolder adapterFolder = PluginUtils.getAdapterFolder(project, adapterName);
          adapterDeployer.deploy(monitor, consoleURL, project, adapterName, adapterFolder);
        }
      }

    } catch (Exception e) {
      throw new IPASException(e.getMessage());
    }
  }

  /**
   * Keeps the cause in the IPASException, unlike deployAdapters, which passes only the message.
   */
  private void deployApps(ILaunchConfiguration configuration, final IProject project,
      URL consoleURL) throws IPASException {
    try {
      Map<String, String> appNames = configuration.getAttribute("ipasAppNames", new HashMap<String, String>());

      // Each checked app is built and deployed to consoleURL; a failure in one skips the ones
      // after it.
      for (String appName : appNames.keySet()) {
        String checked = appNames.get(appName);
        if ("checked".equals(checked)) {
          //issue a build and deploy!
          WorkspaceApplicationBuilder.buildAndDeployApplication(project, appName, consoleURL);
        }
      }

    } catch (Exception e) {
      throw new IPASException(e.getMessage(), e);
    }
  }

  /**
   * Callers add their done listener before calling this, so the listener sees the result of this
   * run.
   */
  private void runRalsalorConsoleURLJob() {
    ralsalorConsoleURLJob.setPriority(Job.BUILD);
    ralsalorConsoleURLJob.schedule();
  }

  /**
   * Hands the run to a fresh delegate: a project the bundle manager reports active goes through
   * doLaunch, any other through the inherited server launch.
   */
  @Override
  public void launch(ILaunchConfiguration configuration, String mode, ILaunch launch, IProgressMonitor monitor)
      throws CoreException {
    IProject project = getProject(configuration);
    // Each launch runs on a delegate of its own, since its jobs keep the pattern, the instance and
    // the console URL job in the fields while Eclipse keeps one delegate for every launch of the type.
    BuildVAPLaunchConfigurationDelegate delegate = new BuildVAPLaunchConfigurationDelegate();
    if (Activator.getDefault().getEquinoxBundleManager().isActive(project)) {
      delegate.doLaunch(configuration, mode, launch, monitor);
    } else {
      delegate.serverLaunch(configuration, mode, launch, monitor);
    }
  }

  /**
   * Calling launch on the new delegate would reach the override again and create yet another
   * delegate; this wrapper reaches the superclass version directly.
   */
  private void serverLaunch(ILaunchConfiguration configuration, String mode, ILaunch launch, IProgressMonitor monitor)
      throws CoreException {
    super.launch(configuration, mode, launch, monitor);
  }

  /**
   * Runs the builds on the caller's thread, then either reuses the stored instance or schedules
   * CreateVAPJob; either way it returns after scheduling, without waiting for the jobs.
   */
  public void doLaunch(ILaunchConfiguration configuration, String mode, ILaunch launch, IProgressMonitor monitor)
      throws CoreException {
    LOGGER.bringToFront();

    // Must be set before any job runs, since every pattern file path is built from ipasDir.
    ipasDir = IPASUtils.getIPASBundleDir() + "/IPAS";

    monitor.beginTask("Build Ralsalor Virtual Application Pattern", 1);
    final IProject project = getProject(configuration);

    IPASUtils.addProjectDeleteListener(project);

    // remove old adapters & applications from the bin folder
    removeOldFilesOnBinFolder(monitor, project);

    // build adapters & applications synchronously
    monitor.subTask("Scheduling build adapters");
    buildAdapters(configuration, monitor, project);
    monitor.subTask("Scheduling build applications");
    buildApps(configuration, project, monitor);

    // vapName keys the instance store, so two launch configurations with the same projectName
    // share one stored instance.
    vapName = configuration.getAttribute("projectName", DEFAULT_VAP_NAME);

    // reuse a deployed instance if one is stored, otherwise create a new one
    deployedAppID = IPASUtils.getRalsalorVAPInstanceFromStore(vapName);
    // Both a null and an empty stored id send the launch down the create path.
    if (deployedAppID != null && deployedAppID.length() > 0) {
      LOGGER.info("There is a virtual instance deployed for project :" + vapName);
      deployArtifacts(configuration, launch, monitor, project, vapName);
    } else {
      // Connecting a new TDS needs an ldif file name; without one the launch ends before any
      // pattern is generated.
      boolean connectNewTDS = configuration.getAttribute("ldap_connect_new_tds", false);
      if (connectNewTDS) {
        String ldifFileName = configuration.getAttribute("ldap_tds_ldif_file_name", ""); //$NON-NLS-1$
        if (ldifFileName.length() == 0) {
          LOGGER.error("Please select ldif file for connecting to new TDS.");
          monitor.done();
          terminateLaunch(launch);
          return;
        }
      }

      // Scheduled asynchronously; the launch is terminated below while CreateVAPJob and its
      // follow-on jobs still run.
      doLaunchCreateOrUpdateVAP(configuration, launch, project);
    }

    monitor.done();
    terminateLaunch(launch);
  }

  /**
   * Reuses the stored instance: waits for the console URL job, then deploys to the URL it stored;
   * the listener is added before scheduling so it gets this run's result.
   */
  private void deployArtifacts(final ILaunchConfiguration configuration,
      final ILaunch launch, final IProgressMonitor monitor, final IProject project,
      final String vapName) {
    ralsalorConsoleURLJob.addJobChangeListener(new JobChangeAdapter() {
      public void done(IJobChangeEvent event) {
        // OK means the poll stored a console URL under vapName, which is read back here.
        if (event.getResult().isOK()) {
          String ralsalorConsoleURL = IPASUtils.getRalsalorConsoleURLFromStore(vapName);
          doRemoteDeploy(configuration, monitor, project, ralsalorConsoleURL);
        } else if (event.getResult().getCode() == 1 && !event.getResult().matches(IStatus.CANCEL)) {
          // the existing instance is unusable, offer to create a new one
          Display.getDefault().syncExec(new Runnable() {
            @Override
            public void run() {
              // The confirm dialog must open on the UI thread, hence syncExec; the job thread
              // waits for the answer, and OK starts a fresh CreateVAPJob for the same project.
              boolean createNew =
                  MessageDialog.openConfirm(Workbench.getInstance().getDisplay().getActiveShell(), "Create a new VAP instance",
                      "There are some problems in existing VAP instance." + "\r\n" + "Press OK to create a new one.");

              if (createNew) {
                doLaunchCreateOrUpdateVAP(configuration, launch, project);
              }
            }
          });

        }
        // clean up the job listener
        ralsalorConsoleURLJob.removeJobChangeListener(this);
      }
    });
    // Scheduled only after the listener is added, so the result of this poll reaches it.
    runRalsalorConsoleURLJob();
  }

  private void doRemoteDeploy(final ILaunchConfiguration configuration,
      final IProgressMonitor monitor, final IProject project,
      String ralsalorConsoleURL) {
    if (ralsalorConsoleURL != null && ralsalorConsoleURL.length() > 0) {
      try {
        // the response may hold more than one url
        String text = ralsalorConsoleURL.replace("Ralsalor Console URL is:", "");
        String[] urls = text.split("\r\n");
        for (int i = 0; i < urls.length; i++) {
          if (urls[i].startsWith("http://")) {
            URL consoleURL = new URL(urls[i]);
            // Adapters go first for each URL; since the catch is outside the loop, an exception in
            // either call abandons the remaining URLs.
            deployAdapters(configuration, monitor, project, consoleURL);
            deployApps(configuration, project, consoleURL);
          }
        }
      } catch (MalformedURLException e) {
        LOGGER.error(e.getMessage());
      } catch (IPASException e) {
        LOGGER.error("Deploy adapters or apps into IPAS failed: " + e.getMessage());
      }
    }
  }

  /**
   * The done listener chains the deploy step, which runs only if this job returns OK and
   * vapJSONObject was set.
   */
  private void doLaunchCreateOrUpdateVAP(ILaunchConfiguration configuration, ILaunch launch, final IProject project) {
    Job createVAPJob = new CreateVAPJob("Generating virtual application pattern...", configuration, project);
    createVAPJob.addJobChangeListener(new JobChangeAdapter() {

      @Override
      public void done(IJobChangeEvent event) {
        launchDeployVAPJob(event);
      }
    });
    createVAPJob.setPriority(Job.BUILD);
    createVAPJob.schedule();
  }

  /**
   * On a non-OK create result or a null vapJSONObject nothing is scheduled and the chain stops
   * here.
   */
  private void launchDeployVAPJob(IJobChangeEvent event) {
    if (event.getResult().isOK()) {
      if (vapJSONObject != null) {
        LOGGER.info("Operation succeed - virtual application pattern :" + vapName);
        LOGGER.info("Deploying virtual application pattern :" + vapName);

        WorkspaceJob deployVapJob = new WorkspaceJob("Deploying virtual application instance...") {

          @Override
          public IStatus runInWorkspace(IProgressMonitor monitor) throws CoreException {
            try {
              // Cancellation is checked only after deployVAP returns, so a cancel made during the
              // call still lets it complete before abortDeployAppPatternPost runs.
              JSONObject vapInstanceObj = IPASUtils.deployVAP(vapJSONObject);
              if (monitor.isCanceled()) {
                BuilderUtils.abortDeployAppPatternPost();
                return Status.CANCEL_STATUS;
              }
              if (vapInstanceObj == null) {
                LOGGER.error("The deployment of ralsalor application pattern :" + vapName + " failed.");
                BuilderUtils.abortDeployAppPatternPost();
                return Status.CANCEL_STATUS;
              }

              // This is the field the console URL job polls with, so it is set here before
              // launchGetRalsalorConsoleJob schedules that job.
              deployedAppID = (String) vapInstanceObj.get(DEPLOYMENT_ID);

              if (deployedAppID == null || deployedAppID.length() <= 0) {
                LOGGER.error("The deployment of ralsalor application pattern :" + vapName + " failed >>>"
                    + vapInstanceObj.get(ERROR_MESSAGE));
                BuilderUtils.abortDeployAppPatternPost();
                return ERROR_STATUS;
              }

              // Storing the id under vapName is what lets a later launch take the reuse path in
              // doLaunch.
              IPASUtils.saveRalsalorVAPInstancetoStore(vapName, deployedAppID);
              LOGGER.info("The ralsalor application pattern :" + vapName + " is uploaded successfully. Please wait for the instance to start...");

            } catch (IPASException e) {
              LOGGER.error(e.getLocalizedMessage());
              BuilderUtils.abortDeployAppPatternPost();
              return ERROR_STATUS;
            }
            return Status.OK_STATUS;
          }
        };

        deployVapJob.addJobChangeListener(new JobChangeAdapter() {

          @Override
          public void done(IJobChangeEvent event) {
            launchGetRalsalorConsoleJob(event);
          }
        });
        deployVapJob.setPriority(Job.BUILD);
        deployVapJob.schedule();
      }
    }
  }

  /**
   * Schedules the poll only with a non-empty deployedAppID and an OK deploy result, so every
   * failure path of the deploy job ends the chain here.
   */
  private void launchGetRalsalorConsoleJob(IJobChangeEvent event) {
    if (deployedAppID == null || deployedAppID.length() == 0) {
      LOGGER.info("There is no deployed VAP instance for project -" + vapName);
      return;

    }
    if (event.getResult().isOK()) {
      ralsalorConsoleURLJob.addJobChangeListener(new JobChangeAdapter() {

        @Override
        public void done(IJobChangeEvent event) {
          String ralsalorConsoleURL = IPASUtils.getRalsalorConsoleURLFromStore(vapName);
          // The dialog shows whatever the store holds for vapName when the poll ends, checked only
          // by its prefix; the job result itself is not tested.
          if (ralsalorConsoleURL != null && ralsalorConsoleURL.startsWith("Ralsalor Console URL is:")) {
            IPASUtils.showMessageDialog("Ralsalor Console URL", ralsalorConsoleURL);
          }
          //clean up the job listener
          ralsalorConsoleURLJob.removeJobChangeListener(this);
        }

      });

      runRalsalorConsoleURLJob();
    }
  }

  /**
   * An unset projectName gives an empty string here, where vapName would fall back to
   * DEFAULT_VAP_NAME; the name is written into ipasDir/application.xml.
   */
  private void modifyApplicationFile(ILaunchConfiguration configuration) throws DocumentException,
      IOException, CoreException {

    String applicationXmlFilePath = ipasDir + "/application.xml";
    File file = new File(applicationXmlFilePath);
    // modify ralsalor project name
    String warname = configuration.getAttribute("projectName", "");
    BuilderUtils.updateApplicationXml(warname, file);
  }

  /**
   * Reads the template ipasDir/appmodel.json, adds the ELB, the TDS settings, each checked adapter
   * and each checked app to its nodes and links, and writes the result to
   * ipasDir/application/appmodel.json; the template itself is only read here.
   */
  private void modifyAppmodel(ILaunchConfiguration configuration, IProject project) throws IOException,
      CoreException {

    File appmodelFile = new File(ipasDir, "appmodel.json");
    FileInputStream fileInputStream = new FileInputStream(appmodelFile);
    JSONObject appmodel = (JSONObject) JSONObject.parse(fileInputStream);
    fileInputStream.close();

    JSONArray layers = (JSONArray) appmodel.get("layers");
    // Only the first layer receives new nodes; a template with no layers throws
    // IndexOutOfBoundsException here, which the job in updateConfiguration turns into
    // ERROR_STATUS.
    JSONObject layer = (JSONObject) layers.get(0);
    JSONArray layerNodes = (JSONArray) layer.get("nodes");

    JSONObject modelObj = (JSONObject) appmodel.get("model");
    JSONArray modelNodes = (JSONArray) modelObj.get("nodes");
    JSONArray modelLinks = (JSONArray) modelObj.get("links");

    // adjust the model nodes to the platform
    boolean isPower = IPASUtils.isPowerVersion();
    BuilderUtils.modifyModelNodes(modelNodes, isPower);

    // Add an ELB
    String elbHost = IPASUtils.getELBHost();
    // A null or empty ELB host adds no ELB node, and elb.json is not read.
    if (!PluginUtils.isEmptyStringOrNull(elbHost)) {
      File elbJsonFile = new File(ipasDir, "elb.json");
      BuilderUtils.modifyELBHost(elbJsonFile, elbHost, layerNodes, modelNodes, modelLinks);
    }

    // merge with tds from ui fields
    Map<String, String> tdsConfig =
        configuration.getAttribute("LDAPLoginModuleIPAS", new HashMap<String, String>());
    boolean connectNewTDS = configuration.getAttribute("ldap_connect_new_tds", false);

    // new_tds.json is used when ldap_connect_new_tds is set, existing_tds.json otherwise; mergeTDS
    // also gets the LDAPLoginModuleIPAS map filled from the UI.
    String tdsJSONFileName = "existing_tds.json";
    if (connectNewTDS) {
      tdsJSONFileName = "new_tds.json";
    }
    File tdsJsonFile = new File(ipasDir, tdsJSONFileName);
    BuilderUtils.mergeTDS(tdsConfig, connectNewTDS, tdsJsonFile, layerNodes, modelNodes, modelLinks);

    // Shadows the field but reads the same attribute with the same fallback, so the model name
    // matches the store key.
    String vapName =
        configuration.getAttribute("projectName", DEFAULT_VAP_NAME);

    // add adapters
    Map<String, String> emptyMap = new HashMap<>();
    Map<String, String> adapterNames = configuration.getAttribute("ipasAdapterNames", emptyMap);
    Map<String, String> appNames = configuration.getAttribute("ipasAppNames", emptyMap);
    Set<String> apps = appNames.keySet();

    modelObj.put("name", vapName);
    BuilderUtils.updateEarNode(modelNodes, vapName);

    Set<String> keys = adapterNames.keySet();
    for (String adapterName : keys) {
      String checked = adapterNames.get(adapterName);
      if ("checked".equals(checked)) {
        BuilderUtils.addAdapter(adapterName, layerNodes, modelNodes, modelLinks);
      }
    }

    for (String app : apps) {
      String checked = appNames.get(app);
      if ("checked".equals(checked)) {
        IFolder binFolder = project.getFolder("bin");
        // Prefers <app>-all.wlapp when it is in bin, else adds <app>-common.wlapp without checking
        // that it exists; e.g. app shop with only shop-common.wlapp built adds shop-common.wlapp.
        IResource allWlapp = binFolder.findMember(app + "-all.wlapp");
        if (allWlapp != null) {
          BuilderUtils.addWlapp(allWlapp.getName(), layerNodes, modelNodes, modelLinks);
        } else {
          BuilderUtils.addWlapp(app + "-common.wlapp", layerNodes, modelNodes, modelLinks);
        }
      }
    }

    // then we write out the modified model
    File output = new File(
        ipasDir,
        "application/appmodel.json");
    // createNewFile does nothing if the file exists and FileWriter then truncates it; if the
    // application directory is missing, createNewFile throws IOException.
    output.createNewFile();

    FileWriter writer = new FileWriter(output);
    writer.write(appmodel.toString());
    writer.flush();
    writer.close();
  }

  /**
   * Same projectName handling as modifyApplicationFile, applied to ipasDir/deployment.xml.
   */
  private void modifyDeploymentFile(ILaunchConfiguration configuration) throws DocumentException,
      IOException, CoreException {

    String deploymentXmlPath = ipasDir + "/deployment.xml";
    String warname = configuration.getAttribute("projectName", "");
    File deploymentfile = new File(deploymentXmlPath);
    BuilderUtils.updateDeploymentXml(deploymentfile, warname);
  }

  /**
   * Deletes every .adapter and .wlapp file in bin before the builds, so the lookup of
   * <app>-all.wlapp in modifyAppmodel cannot find a file left by an earlier build. Deletion is
   * forced, so resources out of sync with the file system go too; a null member array leaves bin
   * untouched.
   */
  private void removeOldFilesOnBinFolder(IProgressMonitor monitor, IProject project)
      throws CoreException {
    IFolder binFolder = project.getFolder("bin");
    IResource[] resources = PluginUtils.getFolderMembers(binFolder);

    if (resources != null) {
      for (int i = 0; i < resources.length; i++) {
        String name = resources[i].getName();
        if (name.endsWith(".adapter") || name.endsWith(".wlapp")) {
          resources[i].delete(true, monitor);
        }
      }
    }

  }

  private void updateConfiguration(final ILaunchConfiguration configuration,
      final IProject project) throws InterruptedException, CoreException {
    // The rewrites run in a separate job that this thread joins, so CreateVAPJob waits for them;
    // any exception inside becomes ERROR_STATUS.
    Job deployJob = new Job("Deploying Ralsalor VAP on IPAS...") {

      @Override
      protected IStatus run(IProgressMonitor monitor) {
        try {
          if (monitor.isCanceled()) {
            return Status.CANCEL_STATUS;
          }

          updateIPASProperties(configuration);
          modifyAppmodel(configuration, project);
          modifyDeploymentFile(configuration);
          modifyApplicationFile(configuration);

        } catch (Exception e) {
          LOGGER.error(e.getMessage());

          return ERROR_STATUS;
        }
        return Status.OK_STATUS;
      }
    };
    deployJob.setPriority(Job.BUILD);
    deployJob.schedule();
    // join can throw InterruptedException, which reaches the catch in CreateVAPJob and ends it
    // with CANCEL_STATUS.
    deployJob.join();
    if (!deployJob.getResult().isOK()) {
      throw new CoreException(new Status(IStatus.ERROR, Activator.PLUGIN_ID, "The files of the pattern could not be rewritten"));
    }
  }

  /**
   * Loads ipasDir/build.properties, sets ralsalor.project.bin, baseDir and projectName, and stores
   * it back before zipVAP runs Ant in the same directory. Other keys are kept, but
   * Properties.store writes its own header and key order, so the file's comments and layout are
   * not.
   */
  private void updateIPASProperties(ILaunchConfiguration configuration) throws CoreException {

    String ipasBuildPropertiesFilePath = ipasDir + "/build.properties";

    Properties buildProperties = new Properties();
    try {
      FileInputStream inStream = new FileInputStream(ipasBuildPropertiesFilePath);
      buildProperties.load(inStream);

      // An unset attribute stores an empty string for that key.
      String binPath = configuration.getAttribute("ralsalorProjectPath", "");
      buildProperties.setProperty("ralsalor.project.bin", binPath);

      buildProperties.setProperty("baseDir", ipasDir);

      String projectName = configuration.getAttribute("projectName", "");
      buildProperties.setProperty("projectName", projectName);

      // The input is closed before the output stream reopens and truncates the same file.
      inStream.close();

      FileOutputStream outputFile = new FileOutputStream(ipasBuildPropertiesFilePath);
      buildProperties.store(outputFile, "update iwd content");
      outputFile.close();

    } catch (IOException e) {
      throw new CoreException(new Status(IStatus.ERROR, Activator.PLUGIN_ID, e.getMessage(), e));
    }
  }

  /**
   * Runs the zip-vap target of ipasDir/build.xml through AntRunner with the given monitor; a
   * failing Ant build surfaces as CoreException to CreateVAPJob.
   */
  private void zipVAP(ILaunchConfiguration configuration, IProgressMonitor monitor)
      throws CoreException, IOException {
    AntRunner runner = new AntRunner();
    // Ant is the jars of the bundles of Ant and its launcher: they have no lib/ folder for the default Ant home
    runner.setCustomClasspath(new URL[] { FileLocator.getBundleFile(FrameworkUtil.getBundle(Project.class)).toURI().toURL(),
        FileLocator.getBundleFile(FrameworkUtil.getBundle(AntMain.class)).toURI().toURL() });
    String buildFileLocation = ipasDir + "/build.xml";
    runner.setBuildFileLocation(buildFileLocation);
    runner.setExecutionTargets(new String[] { "zip-vap" });
    runner.run(monitor);
  }

}
