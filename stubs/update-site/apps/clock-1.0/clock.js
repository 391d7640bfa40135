// Clock 1.0: a test app of the stand-in update site; it prints a line at start and adds "時刻" to the Help menu, which shows the time.
java.lang.System.out.println("Clock app 1.0 started");
window.menu.help.appendChild(window.menu.createMenuItem("時刻", function(ev) {
    alert(String(new java.util.Date()));
}));
