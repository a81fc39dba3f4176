/*
 * JavaFX controller for a launcher that compares a locally stored application version with one
 * read from a server properties file. When the two differ, it downloads and unzips an application
 * package, then records the new version. It then starts the application jar in a separate JVM,
 * recreates a desktop shortcut, and exits. initialize loads the shared Properties through
 * SmitProperties and then calls onStartWork. onStartWork runs the Task from createWorker on a new
 * thread, and that task's progress and message drive the progress bar and the label. downloadIcon
 * and createShortCut read the same prop, so it must be loaded before the worker starts.
 */
package com.velviza.fxlauncher;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.nio.charset.MalformedInputException;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.concurrent.Task;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;

import org.apache.log4j.Logger;

public class RootController implements Initializable {


    /**
     * Holds the task started by the latest onStartWork call so that onCancelWork can cancel it.
     */
    private Task copyWorker;
    @FXML
    private ProgressBar progressBar;
    @FXML
    private Label infoFileUploaded;
    @FXML
    private Button btnStart;
    @FXML
    private Button btnStop;
    /**
     * Local settings loaded in initialize; the worker and downloadIcon read url-version, url-soft,
     * url-icon and the version keys from it.
     */
    private Properties prop;
    final static Logger logger = Logger.getLogger(RootController.class);
    
    
    public static final String NAME_PROPERTIES="smit.properties";
    public static final String NAME_SOFT="project-jfx.jar";
    public static final String NAME_LAUNCHER="fxLauncher.jar";
    
    /**
     * The user's home directory joined with a fixed folder; the icon, the launcher jar, the
     * shortcut script and the flag file all live here.
     */
    public static final String PATH_PROPERTIES=System.getProperty("user.home")+"/smit/";
    public static final String PATH_APPLICATION=System.getProperty("user.home")+"/smit/application/";
    
    /**
     * The derived paths reuse the folder constants above, so a change of folder moves the
     * properties, the installed jar and the launcher together.
     */
    public static final String COMPLETE_PATH_PROPERTIES=PATH_PROPERTIES+NAME_PROPERTIES;
    public static final String COMPLETE_PATH_SOFT=PATH_APPLICATION+NAME_SOFT;
    public static final String COMPLETE_PATH_LAUNCHER=PATH_PROPERTIES+NAME_LAUNCHER;
    
    
    /**
     * Default URLs, used when neither the server properties nor the local ones supply url-version,
     * url-soft or url-soft-minimal.
     */
    public static final String URL_VERSION="https://updates.example/app/download/smit.properties";
    public static final String URL_SOFT="https://updates.example/app/download/10.8/application.zip";
    public static final String URL_SOFT_MINIMAL="https://updates.example/app/download/10.8/project-jfx.zip";
    
    public static final String NAME_ICON="app_icon.ico";
    public static final String NAME_SHORTCUT="ExampleApp";
    public static final String URL_ICON="https://www.example/images/app_icon.ico";
    
    private SmitProperties propFile;
    
   /**
    * Set to true when only the minor version changed and the minimal package is chosen; nothing in
    * this class reads it afterwards.
    */
   private boolean lightUpdate=false;
    
    @FXML
    public void onStartWork() {

        // The bar is reset before a new worker's progress is bound to it.
        progressBar.setProgress(0);
        copyWorker = createWorker();
        
        // Any earlier binding is dropped so that the bar follows only the new worker's
        // progressProperty.
        progressBar.progressProperty().unbind();
        progressBar.progressProperty().bind(copyWorker.progressProperty());
        
        // Task updates its message on the FX application thread, so setting the label here needs
        // no runLater.
        copyWorker.messageProperty().addListener(new ChangeListener<String>() {
             public void changed(ObservableValue<? extends String> observable, 
                     String oldValue, String newValue) {
                 infoFileUploaded.setText(newValue);
             }
         });
        
        
        // call runs on this plain thread, so blocking network and file I/O does not freeze the UI.
        new Thread(copyWorker).start();
    }
    
    @FXML
    public void onCancelWork() {
        btnStart.setDisable(false);
        btnStop.setDisable(true);
        // cancel(true) interrupts the worker thread; unbinding afterwards lets the bar be reset to
        // 0 without clashing with the binding.
        copyWorker.cancel(true);
        progressBar.progressProperty().unbind();
        progressBar.setProgress(0);
        System.out.println("cancelled.");
        infoFileUploaded.setText("cancelled");
    }
    
    /**
     * Returns a Task whose call performs the whole update-and-launch sequence and finishes with
     * System.exit, so a successful run never returns to the UI.
     */
    public Task createWorker() {
        return new Task() {
            @Override
            protected Object call() throws Exception {
                // call runs off the FX thread, so the button state must be changed through
                // runLater.
                Platform.runLater(() -> {
                btnStart.setDisable(true);
                btnStop.setDisable(false);
                });
                URL url=null;
                URLConnection con=null;
                File file=new File(COMPLETE_PATH_SOFT);
                File fileLauncher=new File(COMPLETE_PATH_LAUNCHER);
                // A missing jar or launcher resets its recorded version to 0.0, so the comparison
                // below forces a download unless the server also reports 0.0.
                if(!file.exists()){
                    prop.setProperty("version-soft", "0.0");
                }
                if(!fileLauncher.exists()){
                    prop.setProperty("version-launcher", "0.0");
                }
                try{                                	
                	updateProgress(0, 3);
                	String step="Étape 1/3 - ";
                	updateMessage(step+"Récupération version locale");

	            	//READ LOCAL VERSION
	            	String versionLocal = prop.getProperty("version-soft","1.0");
                	updateProgress(1, 3);
                	String info="Étape 1/3 - Récupération version locale: "+versionLocal;
	            	updateMessage(info);
	            	logger.debug(info);
                	updateMessage(step+"Récupération version serveur");
                	

	                //GET SERVER VERSION 
                	Properties propServer = new Properties();
                	
	                // Passes the default version URL to propFile under url-version, while the URL
	                // actually opened comes from prop, falling back to the same constant.
	                propFile.setkeyValue("url-version",URL_VERSION);
	                	
	                url = new URL(prop.getProperty("url-version",URL_VERSION));
	                
	                con = url.openConnection();
	                // Both getters connect implicitly if the connection is not yet open, and their
	                // results are discarded.
	                con.getContentType();
	                con.getContentLength();
	                try (InputStream in=new BufferedInputStream(con.getInputStream())) {
	                
	                propServer.load(in);
	                
	                in.close();
	                }
                	
                	// If the server file has no version-soft key this is null; the comparison then
                	// fails and the major-version split throws.
                	String versionServer=propServer.getProperty("version-soft");

                	step="Étape 2/3 - ";
                	info="Étape 2/3 - Récupération version serveur: "+versionServer;
	                updateMessage(info);
	                logger.debug(info);
	                updateMessage(step+"Comparaison des versions");
	                
	                boolean uptodate=false;


	                // The comparison is on plain text, ignoring case, so 1.0 and 1.00 count as
	                // different and trigger a download.
	                if(versionLocal.equalsIgnoreCase(versionServer)){
	                	uptodate=true;
	                }
	                
	                info="";
	                
	                //DOWNLOAD ICONE
	                downloadIcon();
	            	
	                if(uptodate){

	                	updateProgress(2, 3);
	                    info="Étape 2/3 - Vous êtes à jour";
	                	updateMessage(info);
	                	logger.debug(info);

	                	step="Étape 3/3 - ";
	                	updateMessage(step+"Lancement de l'application");


	                	updateProgress(3, 3);
                
                
	                }else{

                		updateProgress(2, 3);
	                	String urlSoft;
	                	info = "Étape 2/3 - L'application doit être mis à jour.";

	                	// The server's url-soft wins over the built-in full-package URL.
	                	urlSoft = propServer.getProperty("url-soft",URL_SOFT);
	                	
	                	//Use the minimal package when the major version is unchanged
	                	try {
	                	
		                	// The major version is the text before the first dot: local 10.7 and
		                	// server 10.8 both give 10, so the minimal package is used, while 9.5
		                	// against 10.0 keeps the full package. Any exception, such as a null
		                	// server version, is wrapped as IOException so that the outer handler
		                	// logs it.
		                	String indiceVersionLocal=versionLocal.split("\\.")[0];
		                	String indiceVersionServer=versionServer.split("\\.")[0];
		                	if(indiceVersionLocal.equalsIgnoreCase(indiceVersionServer)){
		                		lightUpdate=true;
		                		urlSoft = propServer.getProperty("url-soft-minimal",URL_SOFT_MINIMAL);
		                	}
	                    }catch(Exception e){throw new IOException(e);}
	                	
	                    updateMessage(info+" Téléchargement de l'icône raccourcie.");
	                    logger.debug(info+" Téléchargement de l'icône raccourcie.");
	                    updateMessage(step+" Fin Téléchargement icône.");
	                    logger.debug(step+" Fin Téléchargement icône.");
	                    
	                
	                    // propFile records url-soft only when the URL parses and the connection
	                    // opens; a malformed URL falls back to the local url-soft or the default.
	                    try{
	                    	url = new URL(urlSoft);
	                    	con = url.openConnection();
	                    	propFile.setkeyValue("url-soft",urlSoft);
	                    }catch(MalformedURLException me){
	                    	
	                    	//Default value if properties is not available
	                    	urlSoft=prop.getProperty("url-soft",URL_SOFT);
	                		url= new URL(urlSoft);
	                    	con = url.openConnection();
	                    }catch(IOException ie) {
	                    	
		                }
	                	
	                	logger.debug(urlSoft);
	                	

	                	updateMessage(step+"Connexion au serveur pour téléchargement de l'application.");
        
        
	                	updateMessage(step+"Récupération du flux du fichier au serveur..");
	                	// The size is shown in whole megabytes through integer division, so
	                	// 2,500,000 bytes shows as 2.
	                	updateMessage(step+"application.zip ---> "+con.getContentLengthLong()/1000000+" MB");
        
        
	                	updateMessage(step+"Création du fichier local.");
                
	                	// The download always goes to application.zip in the application folder,
	                	// even for the minimal package, and an old copy is replaced with an empty
	                	// file.
	                	File fileParent=new File(PATH_APPLICATION);
	                	if(!fileParent.exists()){
	                		fileParent.mkdirs();
	                	}
	                	file = new File(PATH_APPLICATION+"application.zip");
	                	if(file.exists()){
	                		file.delete();
	                	}
	                	file.createNewFile();
                
	                	updateMessage(step+"Création du fichier local..");
                
	                	step="Étape 3/3 - ";
	                	updateMessage(step+"Copie du flux du fichier au fichier local.");
	                	// Both streams are closed by try-with-resources even if the copy or the
	                	// unzip throws.
	                	try (BufferedInputStream bis = new BufferedInputStream(con.getInputStream());
	                	OutputStream bos= new BufferedOutputStream(new FileOutputStream(file))) {
	                	int i,bytes=0;

	                	updateProgress(3, 3);
	                	updateMessage(step+"Démarrage du téléchargement..");
                
                
	                	// The copy is tracked against contentLength+2: the two extra units mark
	                	// the end of the copy and the end of the unzip. For 1000 bytes the bar
	                	// goes to 1000/1002 during the copy, 1001/1002 before the unzip and
	                	// 1002/1002 after it.
	                	updateProgress(0, con.getContentLengthLong());
	                	// The copy is byte by byte, and the progress and message are updated for
	                	// every byte.
	                	while((i=bis.read())!=-1){
	                		bos.write(i);
	                		bytes++;
	                		updateProgress(bytes, con.getContentLengthLong()+2);
	                		updateMessage(step+"En cours de téléchargement de la version "+versionServer+" -> "+bytes/1000000+"/"+con.getContentLengthLong()/1000000+" MB");
	                	}

	                	bos.close();
	                    info=step+"Fin de la copie -> Processus de décompression";
	                	updateMessage(info);
	                	logger.debug(info);
	                	updateProgress(bytes+1, con.getContentLengthLong()+2);
                
	                    // The archive is extracted into its own folder, the application folder.
	                    // The versions are saved only after the unzip succeeds, so a failed
	                    // extraction leaves the old version recorded and the next run downloads
	                    // again.
	                    unzip(file,new File(file.getParent()));
	                    info="Sauvegarde propriété.";
                        propFile.setkeyValue("version-soft",versionServer);
	                    propFile.setkeyValue("version",versionServer);
	                    logger.debug(info);
	                    info="Lancement..";
	                	updateMessage(info);
	                	bos.flush();
	                	bis.close();
                
	                	updateProgress(bytes+2, con.getContentLengthLong()+2);
	                	}
	                }        
                
	            }catch(MalformedInputException me){
                me.printStackTrace();
                logger.error(me);
                
            }catch(IOException ie){
            	ie.printStackTrace();
                logger.error(ie);
                
            }


                String info="Lancement...";


                logger.debug(info+" "+COMPLETE_PATH_SOFT);
                updateMessage(info);
                
                // file points either to the installed jar or to application.zip, and both sit in
                // the application folder, so that folder is always the working directory.
                ProcessBuilder pb = new ProcessBuilder("java","-jar",COMPLETE_PATH_SOFT);
                pb.directory(new File(file.getParent()));
                // start does not wait for the application; the launcher goes straight on to the
                // shortcut and to exit.
                pb.start();
                updateMessage(info);
                
                
                // If createShortCut throws, the exception leaves call and the System.exit below is
                // not reached.
                createShortCut();
                
                System.exit(0);
                return true;
            }
        };
    }
    
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        propFile=new SmitProperties();
        // prop must be loaded here before onStartWork, because the worker reads it immediately.
        prop=propFile.loadProperties();
        
        onStartWork();
    }  
    
  /**
   * Replaces the icon file in the properties folder with a copy of the url-icon resource, or of
   * the default URL. IOExceptions are only logged, so a failed icon download never stops the
   * update.
   */
  public void downloadIcon(){
      
        //DOWNLOAD ICONE
        String urlIco=prop.getProperty("url-icon",URL_ICON);
        try{
	        URL url= new URL(urlIco);
	        logger.debug(urlIco);
	        String step="31/3";
	        URLConnection con = url.openConnection();
	        
	        logger.debug(step+"Création du fichier icône local.");
	        
	        File file = new File(PATH_PROPERTIES+NAME_ICON);
	        if(file.exists()){
	        	file.delete();
	        }
	        file.createNewFile();
	        
	        step="Étape 32/3 - ";
	        logger.debug(step+"Copie du flux du fichier au fichier local.");
	        try (BufferedInputStream bis = new BufferedInputStream(con.getInputStream());
	        OutputStream bos= new BufferedOutputStream(new FileOutputStream(file))) {
	        int i,bytes=0;
	        
	        logger.debug(step+"Démarrage de la copie..");
	        while((i=bis.read())!=-1){
	        	bos.write(i);
	        	bytes++;
	        	
	        }
	        bos.close();
	        }
        }catch(IOException ie){
        	logger.error(ie);
        }
      
      
  }
    
    /**
     * The first parameter is the zip archive itself; every entry is written below dest, using
     * canonical paths.
     */
    public void unzip(File zipParentFolder, File dest) throws FileNotFoundException,IOException{
	   ZipInputStream zis = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipParentFolder.getCanonicalFile())));

           ZipEntry ze = null;          
      	  

      	    try {

      	        while ((ze = zis.getNextEntry()) != null) {
	        	  // An entry named ../x resolves outside dest and fails the prefix check below, as
	        	  // does an entry that resolves to dest itself.
	        	  File f = new File(dest.getCanonicalPath(), ze.getName());

      	            // Skip entries that would be extracted outside the destination folder
      	            if (!f.getCanonicalPath().startsWith(dest.getCanonicalPath() + File.separator)) {
      	                logger.error("Entrée zip ignorée: " + ze.getName());
      	                continue;
      	            }
                    
      	            if (ze.isDirectory()) {
      	                f.mkdirs();
      	                continue;
      	            }else{
      	            // Parent folders are created because an archive can hold files without
      	            // separate directory entries.
      	            f.getParentFile().mkdirs();
      	            OutputStream fos = new BufferedOutputStream(new FileOutputStream(f));
      	            try {
      	                try {
      	                    final byte[] buf = new byte[8192];
      	                    int bytesRead;
      	                    // ZipInputStream returns -1 at the end of the current entry, so this
      	                    // loop copies exactly one entry.
      	                    while (-1 != (bytesRead = zis.read(buf)))
      	                        fos.write(buf, 0, bytesRead);
      	                } finally {
      	                    fos.close();
      	                }
      	            } catch (IOException ioe) {
      	                // A partly written file is removed and the exception is rethrown, which
      	                // ends the extraction; the finally block still closes the archive stream.
      	                f.delete();
      	                logger.error(ioe);
      	                
      	                throw ioe;
      	            }
      	        }
      	        }
      	    }finally{
      	    	zis.close();
      	    }
    	  
      }
    
	/**
	 * Create Shortcut for all OS 
	 * - For windows : add shortcut on desktop with custom icon if exists
	 * - Otherwise : add a .app like shortcut on the desktop
	 */
	public void createShortCut() throws Exception{
		//Remove old shortcut and delete it
		deleteShortcut();

		// The old shortcut has already been removed, so when the flag file below is present the
		// user ends up with no shortcut at all.
		logger.info("####################");
		logger.info("---->create shortcut");
		logger.info("####################");
		
		// Creating no-shortcut.flag in the properties folder turns shortcut creation off.
		File avoidShortcutFile =new File(PATH_PROPERTIES,"no-shortcut.flag");
		if(avoidShortcutFile.exists()){
			logger.info("\tNo shortcut flag found : wont create the shortcut.");
		}else{
			// On Windows a VBScript builds a .lnk on the desktop that targets the launcher jar,
			// uses the properties folder as its working directory and the downloaded icon as its
			// icon. The tripled quotes put the target path inside quotes in the script.
			if(Util.isWindows()){
				
				/*--------------------------------------------------------------------
				 *  Use VB Script to Build link with custom ico
				 * -------------------------------------------------------------------*/ 				
				String vbs = 	" Dim WSHShell\n"+
								" Set WSHShell = _\n"+
								"    WScript.CreateObject(\"WScript.Shell\")\n"+
								" Dim MyShortcut, MyDesktop, DesktopPath\n"+
								" ' Read desktop path using WshSpecialFolders object\n"+
								" DesktopPath = _\n"+
								"    WSHShell.SpecialFolders(\"Desktop\")\n"+
								" ' Create a shortcut object on the desktop\n"+
								" Set MyShortcut = _\n"+
								"    WSHShell.CreateShortcut( _\n"+
								"    DesktopPath & \"\\"+NAME_SHORTCUT+".lnk\")\n"+
								" ' Set shortcut object applicationProperties and save it\n"+
								" MyShortcut.TargetPath = _\n"+
								"    WSHShell.ExpandEnvironmentStrings( _\n"+
								"    \"\"\"" +COMPLETE_PATH_LAUNCHER+"\"\"\")\n"+
								" MyShortcut.WorkingDirectory = _\n"+
								"    WSHShell.ExpandEnvironmentStrings( _\n"+
								"    \"" +PATH_PROPERTIES+"\")\n"+
								" MyShortcut.WindowStyle = 4\n"+
								" MyShortcut.IconLocation = _\n"+
								"    WSHShell.ExpandEnvironmentStrings( _\n"+
								"    \"" +PATH_PROPERTIES+NAME_ICON+"\")\n"+
								" MyShortcut.Save\n";

				
				
				
				final	File userHomeFileVB= new File(PATH_PROPERTIES, "shortcut.vbs");
				Util.saveToFile(userHomeFileVB, vbs, Charset.defaultCharset() );
				logger.info("---->createShortCut Windows");
				//run VB script
					try{

						// The path is quoted so that a home directory with spaces still forms a
						// single argument.
						String cmd="wscript \""+userHomeFileVB.getAbsolutePath()+"\"";
						
						logger.debug("CMD :"+cmd);
						
						Process proc = Runtime.getRuntime().exec(cmd);

						// waitFor blocks until wscript has written the link, and only then is the
						// script scheduled for deletion when the JVM exits.
						proc.waitFor();
						

						userHomeFileVB.deleteOnExit();
						
					}catch(Exception e){
						logger.error(e);
					}
			}else{

				// This branch runs on every system that is not Windows, although the log line
				// names Mac.
				logger.info("---->createShortCut Mac");
				File fAppZip = new File(PATH_PROPERTIES, NAME_SHORTCUT+".app.zip");

				if(fAppZip.exists()){
					// A zipped .app bundle, if present, is extracted into the properties folder to
					// become the staging copy.
					unzip(fAppZip, new File(PATH_PROPERTIES));

				}

				File fApp = new File(PATH_PROPERTIES, NAME_SHORTCUT+".app");
				File desktopFile = new File(System.getProperty("user.home",""), "Desktop");

				logger.info("From "+fApp+" to "+desktopFile);

				// A missing bundle or a missing Desktop folder throws out of createShortCut, which
				// also skips the exit in the worker.
				if(!fApp.exists() || !desktopFile.exists()){
					logger.debug("Impossible de décompresser "+fAppZip.getAbsolutePath()+":"+fAppZip.exists()+"/"+fApp.exists()+"/"+desktopFile.exists());

					throw new Exception("Impossible de décompresser "+fAppZip.getAbsolutePath()+".");


				}
				try{

					logger.info("COPY");

					File shortcut=new File(desktopFile, NAME_SHORTCUT+".app");	
					Util.copyDirectory(fApp, shortcut);

					logger.info("AJUST RIGHTS");
					
					// Both the staging bundle and the desktop copy are made fully readable,
					// writable and executable, recursively.
					String[] cmd1={"chmod","-R","777",fApp.getAbsolutePath()
							};		
					String[] cmd2={"chmod","-R","777",shortcut.getAbsolutePath()
							};

					logger.info("CMD1 :"+ getStringOfTableCmd(cmd1));
					Process proc = Runtime.getRuntime().exec(cmd1);
					proc.waitFor();
					
					logger.info("CMD2 :"+ getStringOfTableCmd(cmd2));
					Process proc2 = Runtime.getRuntime().exec(cmd2);	
					proc2.waitFor();

					// The bundle's launch script holds the placeholder PATH_OFYS_LAUNCHER, which
					// is replaced with the absolute launcher path.
					File olPathFile = 	new File(shortcut, "Contents/Resources/script");
					if(olPathFile.exists()){
	
						String contains=Util.readFile(olPathFile);
						contains=contains.replace("PATH_OFYS_LAUNCHER", new File(COMPLETE_PATH_LAUNCHER).getAbsolutePath());
	
						Util.saveToFile(olPathFile, contains, Charset.defaultCharset());
					}
					
					// The __MACOSX folder produced by unzipping is made writable and then deleted.
					File macosxFolder = 	new File(PATH_PROPERTIES, "__MACOSX");
					if(macosxFolder.exists()){
						
						String[] cmd3={"chmod","-R","777",macosxFolder.getAbsolutePath()
							};
						
						logger.info("CMD3 :"+ getStringOfTableCmd(cmd3));
						Process proc3 = Runtime.getRuntime().exec(cmd3);	
						proc3.waitFor();
						
						Util.deleteDirectory(macosxFolder);
						
					}
					
					logger.info("DELETE");
					// Only the staging bundle is deleted; the copy on the desktop remains.
					// Failures in this block are logged at info level and are not rethrown.
					Util.deleteFile(fApp);

				}catch(Exception e){logger.info(e);}

			}
		}
	}
	
	/**
	 * Delete the link shortcut of the software
	 * On OSX, delete the .app on the desktop
	 * On WIndows, delete the .lnk in desktop
	 */
	private void deleteShortcut() throws Exception{

		logger.info("-- deleteShortcut --");
		
		File userHome = new File(System.getProperty("user.home"));
		File desktop = new File(userHome,"Desktop");

		// The Windows and Mac checks are separate ifs, so the two sets of deletions are
		// independent of each other.
		if(Util.isWindows()){
			
			logger.debug("JAVA.HOME DIR TO CHECKED: "+userHome.getAbsolutePath()+" : "+ userHome.exists());
			
			if(desktop.exists()){
				//Delete old links
				//Delete old .lnk
				Util.deleteFile(new File(desktop, NAME_SHORTCUT+".lnk"));
				Util.deleteFile(new File(desktop, NAME_SHORTCUT));
			}
		}
		//if MAC OSX = DELETE .APP FOLDER ON THE DESKTOP
		if(Util.isMac()){
			//Delete old links
			//Delete old .app on the desktop
			File oldLink = new File(desktop,PATH_PROPERTIES);
			Util.deleteDirectory(oldLink);
			
			// Removes the .app bundle that an earlier createShortCut copied to the desktop.
			File link = new File(desktop,NAME_SHORTCUT+".app");
			Util.deleteDirectory(link);
		}
	}
	
	
	/**
	 * Get all cmd separated by space 
	 * @param t String[] of cmd
	 * @return cmd separated by space like string
	 */
	private static String getStringOfTableCmd(String[] t){
		// Each element gets a leading space, so chmod, -R becomes " chmod -R"; this text is only
		// used for logging.
		String s="";
		for (String ss : t) {
			s+=" "+ss;
		}
		return s;
	}
}
