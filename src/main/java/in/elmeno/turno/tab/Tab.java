package in.elmeno.turno.tab;

// A browser tab, as TabCache keeps it
public interface Tab {
}
