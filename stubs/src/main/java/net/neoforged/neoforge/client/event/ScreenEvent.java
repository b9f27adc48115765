package net.neoforged.neoforge.client.event;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.neoforged.bus.api.Event;

/** Stand-in for NeoForge's screen events. */
public abstract class ScreenEvent extends Event {
    private final Screen screen;

    protected ScreenEvent(Screen screen) {
        this.screen = screen;
    }

    public Screen getScreen() {
        return screen;
    }

    /** A screen's initialisation. */
    public abstract static class Init extends ScreenEvent {
        private final List<?> listeners;
        private final Consumer<AbstractWidget> add;

        protected Init(Screen screen, List<?> listeners, Consumer<AbstractWidget> add) {
            super(screen);
            this.listeners = listeners;
            this.add = add;
        }

        /** The screen's widgets as they are now. */
        public List<?> getListenersList() {
            return listeners;
        }

        /** Adds a widget to the screen. */
        public void addListener(AbstractWidget widget) {
            add.accept(widget);
        }

        /** Posted after the screen has built its own widgets. */
        public static class Post extends Init {
            public Post(Screen screen, List<?> listeners, Consumer<AbstractWidget> add) {
                super(screen, listeners, add);
            }
        }
    }
}
