/*
 * Registers the Parcelize and synthetic-view compiler extensions into a Kotlin compiler project.
 * It chooses which ones to register from the compiler configuration. registerProjectComponents
 * reads the feature set and the experimental flag, then passes them to the two register methods of
 * the companion registrar. getSupportsK2 returning false declares that this registrar doesn't
 * support the K2 compiler.
 */
package drameria.build;

import com.intellij.mock.MockProject;
import java.util.EnumSet;
import java.util.Set;
import org.jetbrains.kotlin.android.synthetic.AndroidComponentRegistrar;
import org.jetbrains.kotlin.android.synthetic.AndroidConfigurationKeys;
import org.jetbrains.kotlin.android.synthetic.AndroidExtensionsFeature;
import org.jetbrains.kotlin.compiler.plugin.ComponentRegistrar;
import org.jetbrains.kotlin.config.CompilerConfiguration;

/**
 * Build-time only: registers the synthetic views and @Parcelize of kotlin-android-extensions
 * without its registrar's "no longer supported" error.
 */
@SuppressWarnings("deprecation")
public final class AndroidExtensionsRegistrar implements ComponentRegistrar {
    @Override
    public void registerProjectComponents(MockProject project, CompilerConfiguration configuration) {
        Set<AndroidExtensionsFeature> features = configuration.get(AndroidConfigurationKeys.INSTANCE.getFEATURES());
        // A configuration with no feature set turns every feature on, so both checks below pass.
        if (features == null) features = EnumSet.allOf(AndroidExtensionsFeature.class);
        // The option is compared as text, so anything but exactly "true" counts as off, including
        // a missing value.
        boolean experimental = "true".equals(configuration.get(AndroidConfigurationKeys.INSTANCE.getEXPERIMENTAL()));
        if (features.contains(AndroidExtensionsFeature.PARCELIZE)) {
            AndroidComponentRegistrar.Companion.registerParcelExtensions(project);
        }
        if (features.contains(AndroidExtensionsFeature.VIEWS)) {
            AndroidComponentRegistrar.Companion.registerViewExtensions(configuration, experimental, project);
        }
    }

    @Override
    public boolean getSupportsK2() {
        return false;
    }
}
