/*
 * Keeps a per-user settings file, smit.properties, in a smit folder under the home directory, and
 * holds one shared Properties object that every method reads or replaces. loadProperties is the
 * entry point: it reads the file if it exists. Otherwise it creates the folder and the file, then
 * fills the file with defaults through createConfigPropertiesFiles and initDataProperties. Each
 * setkeyValue call updates the object in memory and rewrites the whole file through
 * saveProperties, so getRessource also writes to disk when it stores a missing key. The classpath
 * and file loaders replace the shared object, so later saves write their content to the user file.
 */
package com.velviza.fxlauncher;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.Iterator;
import java.util.Properties;

import org.apache.log4j.Logger;

public class SmitProperties {

    /**
     * Used by the classpath and file loaders, setkeyValue and displayProperties; the other paths
     * print to standard output or print stack traces.
     */
    public Logger logger = Logger.getLogger(SmitProperties.class);

    /**
     * Stays null until a loader or initDataProperties runs; each loader puts a new object here, so
     * an object returned earlier no longer receives later updates.
     */
    private Properties propertiesResource = null;
    
    // Nom du fichiers PROPERTIES
    public final static String NAME_PROPERTIES = "smit.properties";
    /**
     * Computed once at class load, e.g. a home of /home/a gives /home/a/smit/smit.properties as
     * the complete path.
     */
    public final static String PATH_PROPERTIES = System.getProperty("user.home") + "/smit/";
    public final static String COMPLETE_PATH_PROPERTIES = PATH_PROPERTIES + NAME_PROPERTIES;
    /**
     * Charge le fichier properties de l'utilisateur, ou le crée avec les valeurs par défaut s'il n'existe pas.
     * 
     * @return les propriétés chargées
     */
    public Properties loadProperties() {
        InputStream input = null;

        // A fresh object here means no keys from an earlier load survive this one.
        propertiesResource = new Properties();
        try {
            File fileProperties = new File(COMPLETE_PATH_PROPERTIES);
            // On vérifie que le fichier properties existe
            if (fileProperties.exists()) {
                System.out.println("Le fichier existe.");
                input = new FileInputStream(COMPLETE_PATH_PROPERTIES);
                // Properties.load with a byte stream reads ISO 8859-1, unlike the UTF-8 readers
                // used by the other loaders.
                propertiesResource.load(input);
            } else {
                // Creates the folder and an empty file first; createConfigPropertiesFiles then
                // replaces propertiesResource with the filled defaults, and that object is what
                // gets returned.
                System.out.println("Le fichier existe pas, il faut le créer.");
                  // Où créer le fichier
                File dir = new File(PATH_PROPERTIES);
                // mkdirs also creates any missing parent folders.
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                
                // Création du fichier 
                fileProperties.createNewFile();
                // On remplie le fichier properties de valeurs par défaut
                createConfigPropertiesFiles();
            }
        } catch (IOException ex) {
            // The error is only printed, and the method still returns the object, which may be
            // empty.
            ex.printStackTrace();
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                	e.printStackTrace();
                }
            }
        }
        return propertiesResource;
    }
    
 

    /**
     * Creation du fichier properties
     */
    public void createConfigPropertiesFiles() {
        System.out.println("Fichier properties existe pas! Création...");
        // Starting from an empty object makes the written file hold only the defaults.
        propertiesResource = new Properties();
        initDataProperties();
        // Creation des fichier PROPERTIES
        try (OutputStream output = new FileOutputStream(COMPLETE_PATH_PROPERTIES)) {
            // Overwrites the file written key by key during initDataProperties; store still adds
            // its own timestamp line even with a null comment.
            propertiesResource.store(output, null);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    
    /**
     * A missing key is stored with the default and the file is saved, e.g. an absent search_limit
     * with default "30" is written as "30" and "30" is returned.
     */
    public String  getRessource(String key, String defaultValue) {
    	String ressource = propertiesResource.getProperty(key);
    	if (ressource == null) {
    		setkeyValue(key, defaultValue);
    	}
    	return propertiesResource.getProperty(key, defaultValue);
    }
    
    /**
     * A missing key is stored as an empty string, so this call and later ones return "" rather
     * than null.
     */
    public String  getRessource(String key) {
    	String ressource = propertiesResource.getProperty(key);
    	if (ressource == null) {
    		setkeyValue(key, "");
    	}
    	return propertiesResource.getProperty(key);
    }

    /**
     * Chargement du fichier properties interne (classpath)
     *
     * @return le fichier properties sous forme de la classe Properties
     */
    public Properties getInternPropertiesResource() throws UnsupportedEncodingException, FileNotFoundException {
    	// Looks up smit.properties at the root of the classpath through the thread's context class
    	// loader.
    	ClassLoader cl = Thread.currentThread().getContextClassLoader();
    	InputStream is = cl.getResourceAsStream(NAME_PROPERTIES);
        // Reading through a UTF-8 reader keeps non-ASCII values as they were written.
        BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
        if (is != null) {
            propertiesResource = new Properties();
            try {
                propertiesResource.load(reader);
                reader.close();
            } catch (IOException e) {
                logger.error(e);
            }
        }
        return propertiesResource;
    }

    /**
     *
     * Permet de changer où d'ajouter une valeur à la clé du fichier properties
     *
     * @param key
     * @param value
     */
    public void setkeyValue(String key, String value) {
        // Each call sets the key and then writes the whole file at once, one full write per key.
        if (propertiesResource != null) {
            // localement
        	propertiesResource.setProperty(key, value);
        	
        	try{
        		// Util.fromDateToString formats today's date as yyyy-MM-dd for the header comment.
        		saveProperties(COMPLETE_PATH_PROPERTIES, "MISE À JOUR LE "+ Util.fromDateToString(new Date(), "yyyy-MM-dd"));
        	}catch (IOException e) {

                // A failed save is only logged; the new value stays set in memory.
                logger.error("setkeyValue Properties error: ", e);
            }
        } else {
            try {
				// Loads the classpath defaults, then repeats the call so the branch above sets and
				// saves the key.
				getInternPropertiesResource();
				setkeyValue(key, value);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
        }
    }
    
    
    /**
     * Mise à jour  du fichier properties avec les préférences par default.
     */
    public void initDataProperties () {
    	 // Each key is saved as it is set, so this method writes the file once per key; a key set
    	 // twice keeps its second value.
    	 System.out.println("On crée un properties par defaut");
    	if (propertiesResource == null) {
    		propertiesResource = new Properties();
    	}
    	setkeyValue("date.time.pattern", "yyyy-MM-dd");
    	setkeyValue("time.pattern", "HH:mm");
    	setkeyValue("style","dark");
    	setkeyValue("language", "FR");
    	setkeyValue("format_info_journee", "3");
    	setkeyValue("version", "1.0");
    	
    	// A double concatenated with "" gives "480.0", while the int 780 below gives "780".
    	setkeyValue("mainMinHeight", 480d+"");
    	setkeyValue("mainMinWidth", 640d+"");
    	
    	setkeyValue("mainPrefHeight", 846d+"");
    	setkeyValue("mainPrefWidth", 1152d+"");
    	setkeyValue("mainh", 780+"");
    	setkeyValue("mainw", 1120+"");
    	
    	setkeyValue("loginMinHeight", 480d+"");
    	setkeyValue("loginMinWidth", 640d+"");
    	setkeyValue("loginPrefHeight", 510d+"");
    	setkeyValue("loginPrefWidth", 750d+"");
    	
    	setkeyValue("preserve_ratio_image_client", false+"");
    	
    	setkeyValue("default.province", "NB");
    	// Split pane divider positions as fractions of the pane size.
    	setkeyValue("splitpaneV0", "0.10");
    	setkeyValue("splitpaneV1", 0.76+"");
    	setkeyValue("splitpaneV2", 0.21+"");
    	setkeyValue("splitpaneV", 0.3278985507246377+"");
    	
    	
    	setkeyValue("periodHeight", 80d+"");
    	setkeyValue("format_info_journee", 3+"");
    	setkeyValue("timeRuleWidth", 50d+"");
    	setkeyValue("splitpaneH", 0.5131396957123098+"");
    	setkeyValue("language", "FR");
    	setkeyValue("style","dark");
    	
    	setkeyValue("lastProfSelected", 1+"");
    	setkeyValue("local_cache", false+"");
    	setkeyValue("secondToRefresh", 0+"");
    	setkeyValue("secondToRefreshRDV", 0+"");
    	// Comma-separated choices stored as a single string.
    	setkeyValue("unitTypeTime", "s/o,day,week,month,years");
    	setkeyValue("unitTypeMeasure", "s/o,kilogram,gram,liter,milliliter");
    	
    	setkeyValue("dbType", "h2");
    	setkeyValue("dbDriver", "org.h2.Driver");
    	// The ~ in the H2 URL places the database under the user's home folder.
    	setkeyValue("dbUrl", "jdbc:h2:~/smit/db/");
    	setkeyValue("dbName", "Smit");
    	setkeyValue("dbUser", "smit");
    	
    	setkeyValue("pinTabSearch", true+"");
    	setkeyValue("search_limit", 30+"");
    	
    	setkeyValue("version-launcher",1d+"");
    	setkeyValue("version-soft", 1d+"");
    	setkeyValue("url-version", "https://downloads.example/app/download/smit.properties");
    	setkeyValue("url-soft", "https://downloads.example/app/download/1.0/app.zip");
    	setkeyValue("url-soft-minimal", "https://downloads.example/app/download/1.0/project-jfx.zip");
    	setkeyValue("url-icon", "https://downloads.example/app/images/ico_app.ico");
    	setkeyValue("url-launcher", "https://downloads.example/app/download/fxLauncher.jar");
    	

    }

    /**
     * Retour le propertiesResource
     *
     * @param file
     * @return
     */
    public Properties getPropertiesResourceFromFile(File file) {
        // If the file cannot be opened, the exception comes before the assignment, so the previous
        // object remains in place.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"))) {
            propertiesResource = new Properties();
            propertiesResource.load(reader);
            reader.close();
        } catch (IOException e1) {
            logger.error(e1);
        }

        return propertiesResource;
    }

    /**
     *
     * Persistence des données dans le fichier properties
     *
     * @param fileLocation
     * @param comments
     * @throws FileNotFoundException
     * @throws IOException
     */
    public void saveProperties(String fileLocation, String comments) throws FileNotFoundException, IOException {
        // With no object yet, the classpath copy is loaded first, so that content is what gets
        // written.
        if(propertiesResource==null){
            getInternPropertiesResource();
        }
            // try-with-resources closes the stream as well, after the explicit flush and close.
            try (OutputStream out = new FileOutputStream(fileLocation)) {
            propertiesResource.store(out, comments);
            out.flush();
            out.close();
            }
    }

    public void displayProperties(Properties props) {
        //Logs every key=value pair of the Properties object.
        Iterator<Object> it = props.keySet().iterator();
        // Key order comes from the table's key set, so it is not sorted.
        while (it.hasNext()) {
            String propertyName = (String) it.next();
            String propertyValue = props.getProperty(propertyName);
            logger.info(propertyName + "=" + propertyValue);
        }
    }
    
       
    /**
     * 
     * @return le property chargé
     */
    public Properties getPropertiesResource() {
        // Returns the shared object, which is null before any load.
        return propertiesResource;
    }
}
