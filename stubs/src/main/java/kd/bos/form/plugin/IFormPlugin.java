// Stand-in for the platform interface kd.bos.form.plugin.IFormPlugin: a form plug-in.
package kd.bos.form.plugin;

public interface IFormPlugin {
}
