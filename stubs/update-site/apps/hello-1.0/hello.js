// Hello 1.0: a test app of the stand-in update site; it prints a line at start and adds "Hello 1.0" to the Help menu.
java.lang.System.out.println("Hello app 1.0 started");
window.menu.help.appendChild(window.menu.createMenuItem("Hello 1.0", function(ev) {
    alert("Hello app 1.0");
}));
