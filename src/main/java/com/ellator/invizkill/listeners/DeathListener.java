/*
 * Censors death messages when the victim or killer has the invisibility effect and
 * check-invisibility is on. It collects the hidden players' names, rebuilds the message's
 * component tree replacing those names in text, swaps translatable arguments containing them for
 * the unknown name, and strips click and hover events. A hidden killer of a visible victim gets
 * the original message while every other online player gets the censored one; otherwise the
 * event's message is replaced.
 */
package com.ellator.invizkill.listeners;

import com.ellator.invizkill.InvizKill;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.UnaryOperator;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.TextComponent;
import net.kyori.adventure.text.TranslatableComponent;
import net.kyori.adventure.text.format.Style;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.potion.PotionEffectType;

public class DeathListener implements Listener {

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onPlayerDeath(PlayerDeathEvent event) {
        Player victim = event.getEntity();
        Player killer = victim.getKiller();
        // Keyed by name so each hidden name is replaced once; insertion order, victim first, fixes
        // the replacement order.
        Map<String, Player> hiddenPlayers = new LinkedHashMap<>();

        if (isIdentityHidden(victim)) {
            hiddenPlayers.put(victim.getName(), victim);
        }

        String unknownName = InvizKill.getInstance().getConfig().getString("unknown-name", "Unknown");
        Component unknownComponent = Component.text(unknownName);
        Component originalMessage = event.deathMessage();

        if (killer != null && isIdentityHidden(killer)) {
            hiddenPlayers.put(killer.getName(), killer);
        }

        // Returning here also skips kill logging, so only kills involving a hidden player with a
        // non-null message are logged.
        if (hiddenPlayers.isEmpty() || originalMessage == null) {
            return;
        }

        // Rebuilds a text node whose own content holds a hidden name, keeping its style and
        // children; with victim Steve hidden and unknown-name Unknown, content "Steve was slain by
        // " becomes "Unknown was slain by ".
        Component censoredMessage = transformComponent(originalMessage, component -> {
            if (!(component instanceof TextComponent textComponent)) {
                return component;
            }

            String content = textComponent.content();
            if (content != null && containsHiddenName(content, hiddenPlayers)) {
                return Component.text(
                        replaceHiddenNames(content, hiddenPlayers, unknownName),
                        component.style()
                ).children(component.children());
            }

            return component;
        }, hiddenPlayers, unknownComponent, unknownName);

        // A hidden killer still sees the uncensored message; everyone else gets the censored one
        if (killer != null && isIdentityHidden(killer) && !isIdentityHidden(victim)) {
            for (Player player : InvizKill.getInstance().getServer().getOnlinePlayers()) {
                if (player.equals(killer)) {
                    player.sendMessage(originalMessage);
                } else {
                    player.sendMessage(censoredMessage);
                }
            }
            // Clearing the event's message keeps the server from broadcasting it again after each
            // player was sent a copy above.
            event.deathMessage(null);
        } else {
            event.deathMessage(censoredMessage);
        }

        if (killer != null) {
            InvizKill.getInstance().getKillLogger().logKill(killer.getName(), victim.getName());
        }
    }

    private boolean isIdentityHidden(Player player) {
        return InvizKill.getInstance().getConfig().getBoolean("check-invisibility", true)
                && player.hasPotionEffect(PotionEffectType.INVISIBILITY);
    }

    /**
     * Plain case-sensitive substring match, so a name is also found inside a longer word.
     */
    private boolean containsHiddenName(String text, Map<String, Player> hiddenPlayers) {
        for (String hiddenName : hiddenPlayers.keySet()) {
            if (text.contains(hiddenName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * String.replace swaps every occurrence of each hidden name in turn; a later name is also
     * matched inside text produced by an earlier replacement.
     */
    private String replaceHiddenNames(String text, Map<String, Player> hiddenPlayers, String unknownName) {
        String censored = text;
        for (String hiddenName : hiddenPlayers.keySet()) {
            censored = censored.replace(hiddenName, unknownName);
        }
        return censored;
    }

    /**
     * Recurses depth-first: applies the transformer to the node, rebuilds its children, then
     * rebuilds the node with click and hover removed. Translatable arguments are tested on their
     * flattened text, so an argument whose combined text holds a hidden name is replaced whole by
     * the unknown component rather than edited.
     */
    private Component transformComponent(Component original,
                                         UnaryOperator<Component> textTransformer,
                                         Map<String, Player> hiddenPlayers,
                                         Component unknownComponent,
                                         String unknownName) {
        Component transformedRoot = textTransformer.apply(original);
        if (transformedRoot == unknownComponent) {
            return unknownComponent;
        }

        List<Component> transformedChildren = new ArrayList<>();
        for (Component child : transformedRoot.children()) {
            transformedChildren.add(transformComponent(child, textTransformer, hiddenPlayers, unknownComponent, unknownName));
        }

        // Click and hover events could reveal the hidden player's name
        Style sanitizedStyle = transformedRoot.style()
                .clickEvent(null)
                .hoverEvent(null);

        if (transformedRoot instanceof TextComponent textComponent) {
            return Component.text(textComponent.content(), sanitizedStyle).children(transformedChildren);
        }

        if (transformedRoot instanceof TranslatableComponent translatable) {
            List<Component> transformedArgs = new ArrayList<>();
            for (Component arg : translatable.args()) {
                if (containsHiddenName(componentText(arg), hiddenPlayers)) {
                    transformedArgs.add(unknownComponent);
                } else {
                    transformedArgs.add(transformComponent(arg, textTransformer, hiddenPlayers, unknownComponent, unknownName));
                }
            }

            return Component.translatable(translatable.key(), sanitizedStyle, transformedArgs).children(transformedChildren);
        }

        // Other component kinds keep their type and content, only losing click and hover and
        // getting rebuilt children.
        return transformedRoot.style(sanitizedStyle).children(transformedChildren);
    }

    /**
     * Concatenates text content of a component and its descendants depth-first; non-text nodes add
     * nothing themselves, but their children still contribute.
     */
    private String componentText(Component component) {
        StringBuilder builder = new StringBuilder();
        appendComponentText(component, builder);
        return builder.toString();
    }

    private void appendComponentText(Component component, StringBuilder builder) {
        if (component instanceof TextComponent textComponent) {
            builder.append(textComponent.content());
        }

        for (Component child : component.children()) {
            appendComponentText(child, builder);
        }
    }
}
