// Sample game script served by the resource-server stand-in
function log(text) {
	document.body.appendChild(document.createTextNode(text + "\n"));
}
