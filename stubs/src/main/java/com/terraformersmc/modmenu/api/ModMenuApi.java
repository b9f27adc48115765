package com.terraformersmc.modmenu.api;

/** Stand-in for Mod Menu's entrypoint ({@code modmenu} in fabric.mod.json): a mod hands Mod Menu its config screen. */
public interface ModMenuApi {
    default ConfigScreenFactory<?> getModConfigScreenFactory() {
        return parent -> null;
    }
}
