/*
 * Handles the Android environment for both application descriptors and shell descriptors, each
 * with get, set and get-or-create methods. A newly created application entry is filled with
 * security defaults: placeholder signing key text, web resource encryption off, and the checksum
 * test off with a list of media extensions. Import is marked as potentially possible, but
 * validateImportPossible refuses it unless the ADT plugin and an SDK location are present.
 */
package com.ralsalor.studio.plugin.environmentmanager;

import com.ralsalor.common.type.Environment;
import com.ralsalor.shell.schema.ShellDescriptor;
import com.ralsalor.studio.plugin.utils.EclipseUtils;
import com.ralsalor.studio.plugin.utils.PluginUtils;
import com.ralsalor.widget.descriptor.schema.AppDescriptor;
import com.ralsalor.widget.descriptor.schema.EnvironmentDescriptor;
import com.ralsalor.widget.descriptor.schema.SecurityBase;

public class AndroidManager extends MobileEnvironmentManager 
{
    public AndroidManager()
    {
        super(Environment.ANDROID);
    }
    
    @Override
    public boolean isEnvironmentPotentiallyImportable() {
        return true;
    }

    @Override
    public EnvironmentDescriptor getOrCreateEnvironmentDescriptor(AppDescriptor applicationDescriptor) {
       AppDescriptor.Android envDescriptor = (AppDescriptor.Android)getEnvDescriptor(applicationDescriptor);
       if(envDescriptor == null) {
           envDescriptor =  new AppDescriptor.Android();
           AppDescriptor.Android.Security securityElement = new AppDescriptor.Android.Security();
           // Placeholder text that the user has to replace with the real certificate key.
           securityElement.setPublicSigningKey("Replace this text with the public key of the certificate with which you sign the APK." +
                                               " For details see the Ralsalor Developer's Reference Guide.");
           SecurityBase.EncryptWebResources resourceEncryption = new SecurityBase.EncryptWebResources();
           resourceEncryption.setEnabled(false);
           securityElement.setEncryptWebResources(resourceEncryption);
           SecurityBase.TestWebResourcesChecksum resourceChecksumCheck = new SecurityBase.TestWebResourcesChecksum();
           resourceChecksumCheck.setEnabled(false);
           // Sets the extensions the checksum test would skip; the list stays in the descriptor
           // even though the test starts disabled.
           resourceChecksumCheck.setIgnoreFileExtensions("png, jpg, jpeg, gif, mp4, mp3");
           securityElement.setTestWebResourcesChecksum(resourceChecksumCheck);
           envDescriptor.setSecurity(securityElement);
           // Attaching the new element means later getEnvDescriptor calls return it, so these
           // defaults are built only once per descriptor.
           updateEnvironmentDescriptor(applicationDescriptor, envDescriptor);
       }
       return envDescriptor;
   }

    @Override
    protected void validateImportPossible() throws EnvironmentImportException {
        // Import fails if either the plugin is absent or the SDK path is null or empty.
        if (!EclipseUtils.isAndroidPluginExists() || PluginUtils.isEmptyStringOrNull(EclipseUtils.getAndroidSDKLocation())) {
            throw new EnvironmentImportException("Missing ADT plugin or Android SDK. For more details see http://developer.android.com/sdk/eclipse-adt.html");
        }
    }
   
   @Override
   public void updateEnvironmentDescriptor(AppDescriptor applicationDescriptor, EnvironmentDescriptor environmentDescriptor) 
   {
       applicationDescriptor.setAndroid((AppDescriptor.Android)environmentDescriptor);
   }

   @Override
   protected  EnvironmentDescriptor getEnvDescriptor(AppDescriptor appDescriptor) 
   {
       return appDescriptor.getAndroid();
   }

   /**
    * Shell descriptor overload using the separate shell schema types; the new Android element is
    * left empty, without the security defaults added above.
    */
   @Override
   public com.ralsalor.shell.schema.EnvironmentDescriptor getOrCreateEnvironmentDescriptor(ShellDescriptor shellDescriptor) {
    com.ralsalor.shell.schema.ShellDescriptor.Android envDescriptor = (com.ralsalor.shell.schema.ShellDescriptor.Android)getEnvDescriptor(shellDescriptor);
    if(envDescriptor == null) {
        envDescriptor =  new ShellDescriptor.Android();
        updateEnvironmentDescriptor(shellDescriptor, envDescriptor);
    }
    return envDescriptor;
}
    
   @Override
   public void updateEnvironmentDescriptor(ShellDescriptor shellDescriptor, com.ralsalor.shell.schema.EnvironmentDescriptor environmentDescriptor){
       shellDescriptor.setAndroid((com.ralsalor.shell.schema.ShellDescriptor.Android)environmentDescriptor);
   }

   @Override
   protected com.ralsalor.shell.schema.EnvironmentDescriptor getEnvDescriptor(ShellDescriptor shellDescriptor){
       return shellDescriptor.getAndroid();
   }
}
