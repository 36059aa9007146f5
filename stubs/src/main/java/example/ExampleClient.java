// Example client, a stand-in for the hosts (Minecraft, Forge, JEI and IPN): it builds the client,
// loads the mod and its JEI plugin as Forge and JEI do, then plays a script of player commands,
// one a line, running one client tick and drawing one frame after each.
package example;

import com.Velredex.JustCalculatorUI.JustCalculatorUI;
import com.Velredex.JustCalculatorUI.jei.JustCalculatorJeiPlugin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import mezz.jei.gui.recipes.RecipesGui;
import mezz.jei.library.runtime.JeiRuntime;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.ConfigScreenHandler;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.registries.ForgeRegistries;

import org.anti_ad.mc.common.input.GlobalInputHandler;
import org.anti_ad.mc.ipnext.input.CancellableInputHandler;
import org.anti_ad.mc.ipnext.input.InputHandler;

public final class ExampleClient {
    private static final Map<String, Integer> KEYS = Map.of("ESCAPE", 256, "ENTER", 257, "BACKSPACE", 259, "DELETE", 261);

    public final Minecraft minecraft = new Minecraft();
    public final FMLJavaModLoadingContext context = new FMLJavaModLoadingContext();
    public final JustCalculatorJeiPlugin plugin = new JustCalculatorJeiPlugin();
    public final JeiRuntime jei = new JeiRuntime();
    private final boolean ipn;
    private boolean jeiRunning = true;

    public ExampleClient(Path gameDir, boolean ipn) {
        this.ipn = ipn;
        FMLPaths.setGameDir(gameDir);
        if (ipn) {
            ModList.get().add("inventoryprofilesnext");
            // IPN registers its handlers when it starts.
            GlobalInputHandler.INSTANCE.register(InputHandler.INSTANCE);
            GlobalInputHandler.INSTANCE.registerCancellable(CancellableInputHandler.INSTANCE);
        }
        Component.loadLanguage(JustCalculatorUI.class.getAnnotation(Mod.class).value());
        new JustCalculatorUI(this.context);
        this.context.getModEventBus().post(new RegisterKeyMappingsEvent(this.minecraft.keyMappings));
        this.plugin.registerGuiHandlers(this.jei);
        this.plugin.registerRecipeTransferHandlers(this.jei);
        this.plugin.onRuntimeAvailable(this.jei);
    }

    public static void main(String[] args) throws IOException {
        Path gameDir = Path.of("run");
        boolean ipn = false;
        String script = "-";
        for (int i = 0; i < args.length; i++) {
            switch (args[i]) {
                case "--gamedir" -> gameDir = Path.of(args[++i]);
                case "--ipn" -> ipn = true;
                default -> script = args[i];
            }
        }
        ExampleClient client = new ExampleClient(gameDir, ipn);
        try (BufferedReader in = script.equals("-") ? new BufferedReader(new InputStreamReader(System.in)) : Files.newBufferedReader(Path.of(script))) {
            int number = 0;
            for (String line; (line = in.readLine()) != null; ) {
                number++;
                try {
                    client.run(line).forEach(System.out::println);
                } catch (RuntimeException exception) {
                    System.err.println("line " + number + ": " + exception);
                }
            }
        }
    }

    /** Runs one command, then one tick and one frame; returns what the command printed. */
    public List<String> run(String line) throws IOException {
        String command = line.contains("#") ? line.substring(0, line.indexOf('#')).trim() : line.trim();
        if (command.isEmpty()) {
            return List.of();
        }
        String[] words = command.split("\\s+");
        List<String> printed = new ArrayList<>();
        boolean shift = words[words.length - 1].equals("shift");
        this.minecraft.shiftDown = shift;
        switch (words[0]) {
            case "data" -> this.minecraft.joinWorld(Path.of(words[1]));
            case "give" -> this.minecraft.f_91074_.m_150109_().add(stack(words[1], words.length > 2 ? Integer.parseInt(words[2]) : 1));
            case "give-box" -> {
                ListTag items = new ListTag();
                for (int i = 2; i + 1 < words.length; i += 2) {
                    items.add(stack(words[i], Integer.parseInt(words[i + 1])).save().put("Slot", items.size()));
                }
                ItemStack box = stack(words[1], 1);
                box.setTag(new CompoundTag().put("BlockEntityTag", new CompoundTag().put("Items", items)));
                this.minecraft.f_91074_.m_150109_().add(box);
            }
            case "key" -> this.minecraft.keyPress(KEYS.containsKey(words[1]) ? KEYS.get(words[1])
                    : words[1].length() == 1 ? Character.toUpperCase(words[1].charAt(0)) : Integer.parseInt(words[1]));
            case "type" -> command.substring(4).trim().chars().forEach(c -> this.minecraft.charTyped((char) c));
            case "move" -> this.minecraft.f_91067_.moveTo(number(words[1]), number(words[2]));
            case "click" -> {
                int button = words.length > 3 && !words[3].equals("shift") ? Integer.parseInt(words[3]) : 0;
                this.minecraft.f_91067_.moveTo(number(words[1]), number(words[2]));
                this.minecraft.f_91067_.press(button);
                this.minecraft.f_91067_.release(button);
            }
            case "drag" -> {
                this.minecraft.f_91067_.moveTo(number(words[1]), number(words[2]));
                this.minecraft.f_91067_.press(0);
                for (int step = 1; step <= 4; step++) {
                    this.minecraft.f_91067_.moveTo(number(words[1]) + (number(words[3]) - number(words[1])) * step / 4,
                            number(words[2]) + (number(words[4]) - number(words[2])) * step / 4);
                }
                this.minecraft.f_91067_.release(0);
            }
            case "scroll" -> {
                this.minecraft.f_91067_.moveTo(number(words[1]), number(words[2]));
                this.minecraft.f_91067_.scroll(number(words[3]));
            }
            case "jei-drag" -> {
                if (!this.jeiRunning || !this.jei.dropIngredient(stack(words[1], 1), number(words[2]), number(words[3]))) {
                    printed.add("jei-drag: no drop target there");
                }
            }
            case "jei-transfer" -> {
                if (!(this.minecraft.f_91080_ instanceof RecipesGui recipes) || !recipes.transfer(Integer.parseInt(words[1]) - 1)) {
                    printed.add("jei-transfer: no such transfer button");
                }
            }
            case "jei" -> {
                this.jeiRunning = words[1].equals("on");
                if (this.jeiRunning) {
                    this.plugin.onRuntimeAvailable(this.jei);
                } else {
                    this.plugin.onRuntimeUnavailable();
                }
            }
            case "mods-config" -> this.context.getExtensionPoint(ConfigScreenHandler.ConfigScreenFactory.class)
                    .ifPresent(factory -> this.minecraft.m_91152_(factory.screenFunction().apply(this.minecraft.f_91080_)));
            // Advancing the clock here runs no ticks for the skipped time, unlike the game, where
            // that much elapsed time would run one tick per 50 ms.
            case "wait" -> Util.advance(Long.parseLong(words[1]));
            case "print" -> {
                printed.add("screen: " + (this.minecraft.f_91080_ == null ? "none" : this.minecraft.f_91080_.getClass().getName()));
                printed.addAll(this.minecraft.lastDrawn());
                if (this.ipn) {
                    printed.add("ipn: handlers=" + GlobalInputHandler.INSTANCE.handlers() + " cancellable=" + GlobalInputHandler.INSTANCE.cancellableHandlers());
                }
            }
            case "shot" -> ImageIO.write(this.minecraft.lastFrame(), "png", Path.of(words[1]).toFile());
            default -> throw new IllegalArgumentException("unknown command: " + words[0]);
        }
        this.minecraft.shiftDown = false;
        // Unlike the game, which runs ticks at twenty a second on its own timer and draws frames
        // apart from them, this client runs exactly one tick and one frame after each command.
        this.minecraft.tick();
        this.minecraft.renderFrame();
        return printed;
    }

    private static ItemStack stack(String id, int count) {
        return new ItemStack(ForgeRegistries.ITEMS.getValue(new ResourceLocation(id)), count);
    }

    private static double number(String word) {
        return Double.parseDouble(word);
    }
}
